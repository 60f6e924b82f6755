/*
 * Reports whether the app may post notifications by asking AppOpsManager, through reflection, for
 * the notification op mode of this app's uid and package.
 */
package com.cyralin.eastfirst.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 权限判断工具类
 */
public class PermissionUtil {
    /**
     * 通过反射检查通知权限，检查失败时默认返回true
     */
    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {
        boolean enabled=true;
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = Class.forName(AppOpsManager.class.getName());
            // Looked up by name with the signature (int, int, String). If this method or the field
            // below is absent, the resulting exception goes to the catch and the result stays
            // true.
            Method checkOpMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[] { Integer.TYPE, Integer.TYPE, String.class });
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // The field is static, so the object passed to get is ignored and the op code is read
            // from the class.
            int value = (int) opPostNotificationValue.get(Integer.class);
            // Only AppOpsManager.MODE_ALLOWED (0) counts as enabled. Every other mode reads as
            // disabled.
            enabled=((int) checkOpMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error error){
            // Error is caught as well, so throwables that are not Exceptions during the lookup
            // also leave the default result.
            error.printStackTrace();
        }
        return enabled;
    }
}

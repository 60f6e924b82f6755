/*
 * Wraps MiPushClient: initPushConfig reads the push id and key from string resources into static
 * fields, and registerPush passes them on, so initPushConfig must run first or null credentials go
 * out. Registration happens only in the process whose name equals the package name. The pause,
 * subscribe, unsubscribe and alias calls go straight to the client with null as the last argument.
 */
package com.cyralin.eastfirst.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.cyralin.fasteastnews.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * 推送管理类
 */
public class PushManager {

    public static String appId;
    public static String appKey;

    /**
     * 初始化配置，包括AppId、AppKey
     */
    public static void initPushConfig(Context context) {
        // Stored in public statics, so every later registerPush call in this process uses these
        // values.
        appId = context.getResources().getString(R.string.mipush_id);
        appKey = context.getResources().getString(R.string.mipush_key);
    }

    /**
     * 注册推送，仅在主进程中执行
     */
    public static void registerPush(Context applicationContext) {
        if (isMainProcess(applicationContext)) {
            MiPushClient.registerPush(applicationContext, appId, appKey);
        }
    }

    /**
     * 暂停服务
     */
    public static void pausePush(Context context) {
        MiPushClient.pausePush(context, null);
    }

    /**
     * 订阅主题
     */
    public static void subscribeTopic(Context context, String topic) {
        MiPushClient.subscribe(context, topic, null);
    }

    /**
     * 取消订阅主题
     */
    public static void unsubscribeTopic(Context context, String topic) {
        MiPushClient.unsubscribe(context, topic, null);
    }

    /**
     * 设定别名
     */
    public static void setAlias(Context context, String alias) {
        MiPushClient.setAlias(context, alias, null);
    }


    /**
     * 判断是否是主进程
     */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        // A null process list, or no entry with this pid and the package name, returns false, so a
        // secondary process named like "package:suffix" skips registration.
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                // Both conditions are needed: the pid finds this process's entry, and the name
                // shows it is the default process.
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}

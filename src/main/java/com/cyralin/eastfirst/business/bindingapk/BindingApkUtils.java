package com.cyralin.eastfirst.business.bindingapk;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;

/**
 * A build is bound to another app when its manifest names a binding channel; the download page is
 * offered until it has been opened (ApkMetaUtils.setNeedShow(false)).
 */
public class BindingApkUtils {

    public static boolean isBindingEnabled(Context context) {
        String channel;
        try {
            channel = ApkMetaUtils.getBindingChannel(context);
        } catch (Exception e) {
            return false;
        }
        if (channel == null) {
            return false;
        }
        return PreferenceUtils.getBoolean(context, "cache_name_bindingapk_need_show" + channel, true);
    }
}

package com.cyralin.eastfirst.utils;

import android.text.TextUtils;

import com.cyralin.eastfirst.business.bindingapk.ApkMetaUtils;

public class AccountUtils {

    /**
     * True when this build carries a channel label, which the first channel's requests then send.
     */
    public static boolean shouldBindChannel() {
        try {
            return !TextUtils.isEmpty(ApkMetaUtils.getChannelLabel(AppUtils.getContext()));
        } catch (Exception e) {
            return false;
        }
    }
}

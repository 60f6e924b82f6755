package com.cyralin.eastfirst.config;

import android.content.Context;

import com.cyralin.fasteastnews.R;

/**
 * The app flavour, read from the resources at start.
 */
public class AppTypeConstants {

    public static String appType;

    public static void init(Context context) {
        appType = context.getString(R.string.app_type);
        ChannelConfig.CHANNEL = appType;
    }
}

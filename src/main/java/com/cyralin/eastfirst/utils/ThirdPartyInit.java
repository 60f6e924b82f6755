package com.cyralin.eastfirst.utils;

import android.content.Context;

import com.cyralin.eastfirst.config.ShareAppKeys;

/**
 * Sets up the outside SDKs' keys from the resources.
 */
public class ThirdPartyInit {

    public static void init(Context context) {
        ShareAppKeys.load(context);
    }
}

package com.cyralin.eastfirst.business.thirdplatform.util;

import android.app.Activity;
import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.thirdplatform.manager.SdkClient;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * The sign-in platforms' tokens (3 QQ, 4 WeChat, 5 Weibo), kept in the preferences, and whether
 * the QQ / WeChat apps are there to sign in with.
 */
public class ThirdPlatformUtils {

    private static final String KEY_TOKEN = "third_platform_token_";
    private static final String KEY_UID = "third_platform_uid_";
    private static final String KEY_EXPIRES = "third_platform_expires_";

    public static void saveToken(Context context, int platform, Oauth2AccessToken token) {
        PreferenceUtils.putString(context, KEY_TOKEN + platform, token.getToken());
        PreferenceUtils.putString(context, KEY_UID + platform, token.getUid());
        PreferenceUtils.putString(context, KEY_EXPIRES + platform, token.getExpiresIn());
    }

    /** The saved token of the platform; an empty token when none was saved. */
    public static Oauth2AccessToken getToken(Context context, int platform) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setToken(PreferenceUtils.getString(context, KEY_TOKEN + platform, ""));
        token.setUid(PreferenceUtils.getString(context, KEY_UID + platform, ""));
        token.setExpiresIn(PreferenceUtils.getString(context, KEY_EXPIRES + platform, ""));
        return token;
    }

    public static boolean isWechatInstalled() {
        return SdkClient.getInstance().getWxApi().isWXAppInstalled();
    }

    public static boolean isQQInstalled(Activity activity) {
        return SdkClient.getInstance().getTencent().isQQInstalled(activity);
    }
}

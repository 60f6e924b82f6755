// Stand-in for the QQ Open SDK entry point (not served by a registry). Sign-in is not rebuilt:
// login() authorizes the app id at once, without any outside call, and answers on the main
// thread with openid, access_token and expires_in; the open id is the same for one app id each
// time, as for one signed-in user.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        return true;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String appId = token.getAppId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId == null || appId.length() == 0) {
                    listener.onError(new UiError(-1, "no app id", null));
                    return;
                }
                try {
                    JSONObject answer = new JSONObject();
                    answer.put("openid", Integer.toHexString(("qq:" + appId).hashCode()).toUpperCase());
                    answer.put("access_token", UUID.randomUUID().toString().replace("-", ""));
                    answer.put("expires_in", 7776000L);
                    listener.onComplete(answer);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
        return 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    /** The stand-in's sign-in opens no screen, so there is no screen result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}

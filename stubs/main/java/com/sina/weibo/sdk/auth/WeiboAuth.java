// Stand-in for the Weibo SDK's authorization (not served by a registry). Sign-in is not rebuilt:
// authorize() grants a token for the app key at once, without any outside call, on the main
// thread; the uid is the same for one app key each time, as for one signed-in user.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WeiboAuth {
    private final String appKey;

    public WeiboAuth(Context context, String appKey, String redirectUrl) {
        this.appKey = appKey;
    }

    public void authorize(final Listener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || appKey.length() == 0) {
                    listener.onError("no app key");
                    return;
                }
                String uid = String.valueOf(("weibo:" + appKey).hashCode() & 0x7fffffff);
                listener.onComplete(new Oauth2AccessToken(UUID.randomUUID().toString().replace("-", ""), uid, "157679999"));
            }
        });
    }

    public interface Listener {
        void onComplete(Oauth2AccessToken token);

        void onCancel();

        void onError(String message);
    }
}

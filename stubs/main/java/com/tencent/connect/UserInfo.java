// Stand-in for the QQ Open SDK's profile request. Answers on the main thread with the nickname
// the stand-in gives the signed-in open id, an empty gender and avatar; an unauthorized token
// gets an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = token.getOpenId();
                if (openId == null || token.getAccessToken() == null) {
                    listener.onError(new UiError(100030, "not authorized", null));
                    return;
                }
                try {
                    JSONObject profile = new JSONObject();
                    profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 4)));
                    profile.put("gender", "");
                    profile.put("figureurl_qq_2", "");
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}

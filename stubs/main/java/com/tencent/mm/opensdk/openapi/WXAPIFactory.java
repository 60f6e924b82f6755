// Stand-in for the WeChat OpenSDK factory (see IWXAPI). The handle grants a fresh token for the
// registered app id; the open id is the same for one app id each time, as for one signed-in user.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    private static class Api implements IWXAPI {
        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && appId.length() > 0;
        }

        @Override
        public boolean isWXAppInstalled() {
            return true;
        }

        @Override
        public void authorize(String scope, final AuthListener listener) {
            final String id = appId;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (id == null || id.length() == 0) {
                        listener.onError(-1);
                    } else {
                        listener.onAuthorized(UUID.randomUUID().toString().replace("-", ""),
                                "o" + Integer.toHexString(("wechat:" + id).hashCode()), 7200);
                    }
                }
            });
        }
    }
}

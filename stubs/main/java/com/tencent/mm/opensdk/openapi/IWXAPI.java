// Stand-in for the WeChat OpenSDK handle (no registry serves the SDK). Sign-in is not rebuilt:
// WXAPIFactory's handle authorizes the registered app id at once, without any outside call.
package com.tencent.mm.opensdk.openapi;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Asks the user to authorize the registered app; the answer comes on the main thread. */
    void authorize(String scope, AuthListener listener);

    interface AuthListener {
        void onAuthorized(String accessToken, String openId, long expiresIn);

        void onCancel();

        void onError(int code);
    }
}

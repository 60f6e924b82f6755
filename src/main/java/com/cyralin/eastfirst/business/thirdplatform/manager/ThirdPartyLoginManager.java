/*
 * One instance holds a callback field naming the sign-in under way. Each login call replaces that
 * field, and cancelLogin clears it. Each platform's manager is handed a Relay that wraps the
 * caller's callback, and the Relay passes results on only while that callback is still the current
 * one, so a later or cancelled sign-in silences an earlier one. For WeChat and Weibo, the token
 * the SDK returns is saved with ThirdPlatformUtils before that platform's manager continues. For
 * QQ, the relay is set on LoginManager and QQLoginActivity is started.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.business.thirdplatform.util.ThirdPlatformUtils;
import com.cyralin.eastfirst.business.thirdplatform.view.activity.QQLoginActivity;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.LoginHelper;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.net.http.HttpCallback;
import com.cyralin.eastfirst.config.ShareAppKeys;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Starts a sign-in with platform 3 (QQ), 4 (WeChat) or 5 (Weibo): the platform authorizes the app,
 * its manager fetches the user's profile with the token, and then, when asked, the user is signed
 * in at the app's server under the platform's user id; the account is kept in AccountManager and
 * code 0 is posted. The callback gets onLogin, or onStatus(platform, code): -3 cancelled,
 * -2 authorization failed, -1 no answer from the server, another code the server's refusal.
 */
public class ThirdPartyLoginManager {
    private static ThirdPartyLoginManager instance;
    private LoginCallback callback;
    private Context context;

    private ThirdPartyLoginManager() {
    }

    public static synchronized ThirdPartyLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyLoginManager();
        }
        return instance;
    }

    public void login(Activity activity, int platform, boolean serverLogin, LoginCallback callback) {
        // The application context is kept, so the singleton holds no activity. The later callbacks
        // and the server sign-in use this context.
        context = activity.getApplicationContext();
        // Set before the relay is made, so the relay's isCurrent check passes for this sign-in and
        // fails for any earlier one still running.
        this.callback = callback;
        LoginCallback relay = new Relay(callback, serverLogin);
        switch (platform) {
            case 3:
                LoginManager.getInstance().setCallback(relay);
                activity.startActivity(new Intent(activity, QQLoginActivity.class));
                break;
            case 4:
                final WeChatLoginManager weChat = WeChatLoginManager.getInstance();
                weChat.setCallback(relay);
                SdkClient.getInstance().getWxApi().authorize("snsapi_userinfo", new IWXAPI.AuthListener() {
                    @Override
                    public void onAuthorized(String accessToken, String openId, long expiresIn) {
                        // WeChat's answer is stored as a Weibo SDK token under platform 4: the
                        // access token, the open id as uid, and the expiry as text. The WeChat
                        // manager then continues from it.
                        ThirdPlatformUtils.saveToken(context, 4, new Oauth2AccessToken(accessToken, openId, "" + expiresIn));
                        weChat.refreshAndFetch();
                    }

                    @Override
                    public void onCancel() {
                        weChat.reportStatus(1);
                    }

                    @Override
                    public void onError(int code) {
                        weChat.reportStatus(2);
                    }
                });
                break;
            case 5:
                final WeiboLoginManager weibo = WeiboLoginManager.getInstance();
                weibo.setCallback(relay);
                new WeiboAuth(context, ShareAppKeys.sinaAppKey, ShareAppKeys.sinaRedirectUrl).authorize(new WeiboAuth.Listener() {
                    @Override
                    public void onComplete(Oauth2AccessToken token) {
                        ThirdPlatformUtils.saveToken(context, 5, token);
                        weibo.login(token);
                    }

                    @Override
                    public void onCancel() {
                        weibo.reportStatus(1);
                    }

                    @Override
                    public void onError(String message) {
                        weibo.reportStatus(2);
                    }
                });
                break;
            // Any other platform number starts nothing and reports nothing, though its callback
            // still becomes the current one.
            default:
                break;
        }
    }

    /** Drops whatever the sign-in under way still reports. */
    public void cancelLogin() {
        // Any relay now fails isCurrent, including one whose server request is still out, so
        // neither onStatus nor onLogin reaches the caller.
        callback = null;
    }

    /** Hands one sign-in's results on while it is the current one and not cancelled. */
    private class Relay implements LoginCallback {
        private final LoginCallback target;
        private final boolean serverLogin;

        Relay(LoginCallback target, boolean serverLogin) {
            this.target = target;
            this.serverLogin = serverLogin;
        }

        private boolean isCurrent() {
            // Compared by identity with the manager's field. A null target is never current, and a
            // later login or cancelLogin makes this relay stale.
            return target != null && callback == target;
        }

        @Override
        public void onStatus(int platformType, int status) {
            if (isCurrent()) {
                target.onStatus(platformType, status);
            }
        }

        @Override
        public void onLogin(final LoginInfo loginInfo) {
            if (!isCurrent()) {
                return;
            }
            // Without a server sign-in, the platform profile is saved and announced as it came.
            if (!serverLogin) {
                signedIn(loginInfo);
                return;
            }
            // The platform's user id from the token is the login name, and on success it also
            // becomes the account id.
            final String loginName = loginInfo.getToken().getUid();
            new LoginHelper().requestLogin(context, loginName, loginInfo.getPlatform(), new HttpCallback() {
                @Override
                public void onSuccess(Object result) {
                    loginInfo.setAccid(loginName);
                    signedIn(loginInfo);
                }

                @Override
                public void onFailure(int code) {
                    // A refusal goes through onStatus, so it too is dropped if the sign-in was
                    // cancelled in the meantime.
                    onStatus(loginInfo.getPlatform(), code);
                }
            });
        }

        private void signedIn(LoginInfo loginInfo) {
            // Checked again because the server's answer may arrive after cancelLogin or after a
            // newer login.
            if (!isCurrent()) {
                return;
            }
            // The account is saved before code 0 is posted and before the caller hears of it, so
            // observers reading the account find it already stored.
            AccountManager.getInstance(context).saveLoginInfo(context, loginInfo);
            NotifyObservable.getInstance().postCode(0);
            target.onLogin(loginInfo);
        }
    }
}

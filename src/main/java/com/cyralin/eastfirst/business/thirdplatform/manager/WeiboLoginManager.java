package com.cyralin.eastfirst.business.thirdplatform.manager;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.business.thirdplatform.fetcher.WeiboUserInfoFetcher;

/**
 * 新浪微博登录的回调管理器
 * 负责微博登录状态的回调和获取用户信息
 */

public class WeiboLoginManager {
    private static WeiboLoginManager instance;
    private LoginCallback callback;
    /**
     * One fetcher is reused for every Weibo login on this singleton.
     */
    private WeiboUserInfoFetcher fetcher = new WeiboUserInfoFetcher();


    private WeiboLoginManager() {}

    public static WeiboLoginManager getInstance() {
        if (instance == null) {
            synchronized (WeiboLoginManager.class) {
                if (instance == null) {
                    instance = new WeiboLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * The callback that gets the results from now on; null drops them.
     */
    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    /**
     * Same mapping as the QQ manager but for platform 5: status 1 becomes -3, status 2 becomes -2,
     * and other values are dropped.
     */
    public void reportStatus(int status) {
        switch (status) {
            case 1:
                if (callback != null) {
                    callback.onStatus(5, -3);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onStatus(5, -2);
                }
                break;
        }
    }

    /**
     * The fetch is asynchronous. Its result or error goes to the callback held at the moment of
     * this call, even if the callback changes later.
     */
    public void login(Oauth2AccessToken token) {
        fetcher.fetch(token,callback);
    }

}

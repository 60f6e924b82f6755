/*
 * Singleton that holds the WeChat login state. It keeps the callback to notify, the platform-4
 * token read through ThirdPlatformUtils, and an integer state that callers set and read back.
 * refreshAndFetch rereads the saved token and starts a new WeChatUserInfoFetcher with the current
 * callback. reportStatus maps raw code 1 to -3 and code 2 to -2 for platform 4, and it drops any
 * other code. The WeChat API object is taken from SdkClient, so building this manager also builds
 * SdkClient if it does not exist yet.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.business.thirdplatform.fetcher.WeChatUserInfoFetcher;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.business.thirdplatform.util.ThirdPlatformUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信登录回调管理器
 * 1、负责微信授权状态的回调
 * 2、向微信获取用户信息的管理
 */

public class WeChatLoginManager {
    private static WeChatLoginManager instance;
    private LoginCallback callback;
    private Context context;
    private Oauth2AccessToken token;
    private IWXAPI wxApi;
    private int state;

    private WeChatLoginManager() {
        context = AppUtils.getContext();
        token = ThirdPlatformUtils.getToken(context, 4);
        wxApi=SdkClient.getInstance().getWxApi();
    }

    public static WeChatLoginManager getInstance() {
        if (instance == null) {
            synchronized (WeChatLoginManager.class) {
                if (instance == null) {
                    instance = new WeChatLoginManager();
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
     * The token is reread on each call, so a token saved after this singleton was built is used.
     * The callback passed on is the one registered at call time.
     */
    public void refreshAndFetch(){
        token = ThirdPlatformUtils.getToken(context, 4);
        new WeChatUserInfoFetcher().fetch(token,callback);
    }

    public void reportStatus(int status) {
        switch (status) {
            case 1:
                if (callback != null) {
                    callback.onStatus(4, -3);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onStatus(4, -2);
                }
                break;
        }
    }


    /**
     * 记录微信登录当前的状态
     */
    public void setState(int state) {
        this.state=state;
    }

    /**
     * 获取记录的状态
     */
    public int getState() {
        return state;
    }
}

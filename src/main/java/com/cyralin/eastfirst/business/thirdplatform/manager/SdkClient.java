/*
 * The first getInstance call builds both login SDK objects, using the application context from
 * AppUtils. One is the WeChat API object, registered with the configured WeChat app id. The other
 * is the Tencent QQ instance for the QQ app id. QQLoginActivity and WeChatLoginManager obtain
 * these objects through the two getters.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.ShareAppKeys;
import com.cyralin.eastfirst.utils.AppUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 三方登录SDK（微信、QQ）的包装类
 * 对外只暴露SDK实例
 */
public class SdkClient {
    private static SdkClient instance;
    private LoginCallback callback;
    private Tencent tencent;
    private  IWXAPI wxApi;


    private LoginCallback forwardCallback=new LoginCallback() {
        @Override
        public void onStatus(int platformType, int status) {
            callback.onStatus(platformType,status);
        }

        @Override
        public void onLogin(LoginInfo loginInfo) {

        }
    };

    private SdkClient(){
        // The app id is registered straight after creation, so wxApi is already registered before
        // getWxApi can hand it out.
        wxApi = WXAPIFactory.createWXAPI(AppUtils.getContext(), null);
        wxApi.registerApp(ShareAppKeys.wxAppId);
        tencent = Tencent.createInstance(ShareAppKeys.qqAppId, AppUtils.getContext());
    }

    public static SdkClient getInstance(){
        if (instance==null){
            synchronized (SdkClient.class){
                if (instance==null){
                    instance=new SdkClient();
                }
            }
        }
        return instance;
    }

    public IWXAPI getWxApi(){
        return wxApi;
    }

    public Tencent getTencent() {
        return tencent;
    }
}

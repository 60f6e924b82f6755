/*
 * Turns a saved WeChat OAuth token into a LoginInfo by calling the WeChat userinfo endpoint
 * through ApiService with the token string and uid. The request runs on the io scheduler and its
 * result is delivered on the Android main thread, so the callback runs on the UI thread. A
 * response leads to onLogin with platform code 4. A failed request leads to onStatus(4, -2), the
 * same pair WeChatLoginManager sends for raw status 2.
 */
package com.cyralin.eastfirst.business.thirdplatform.fetcher;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.business.thirdplatform.bean.WeChatInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * 微信用户信息获取的执行者
 */

public class WeChatUserInfoFetcher {


    private LoginCallback callback;
    private Oauth2AccessToken token;


    /**
     * Both arguments are kept in fields because the anonymous subscriber below reads them through
     * WeChatUserInfoFetcher.this when the response arrives.
     */
    public void fetch(Oauth2AccessToken token, final LoginCallback callback) {
        this.token=token;
        this.callback=callback;

        ApiServiceFactory.create(ApiService.class).getWeChatUserInfo("https://api.weixin.qq.com/sns/userinfo", this.token.getToken(), this.token.getUid())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (WeChatUserInfoFetcher.this.callback != null) {
                            WeChatUserInfoFetcher.this.callback.onStatus(4, -2);
                        }
                    }

                    @Override
                    public void onNext(Object data) {
                        // The raw Subscriber receives an Object, so a value of any type other than
                        // WeChatInfo would throw ClassCastException at this cast.
                        handleUserInfo((WeChatInfo) data);
                    }

                    public void handleUserInfo(WeChatInfo data) {
                        String name = data.getNickname();
                        String imgUrl = data.getHeadimgurl();
                        String unionid = data.getUnionid();
                        int gender = data.getSex();
                        // The numeric sex value is passed through unchanged as gender, and the two
                        // remaining text arguments are left empty.
                        LoginInfo loginInfo = new LoginInfo(4, WeChatUserInfoFetcher.this.token, gender, name, "", imgUrl, "");
                        // The constructor has no slot for the unionid, so it is set on the built
                        // object before the callback sees it.
                        loginInfo.setUnionid(unionid);
                        if (WeChatUserInfoFetcher.this.callback != null) {
                            WeChatUserInfoFetcher.this.callback.onLogin(loginInfo);
                        }
                    }
                });
    }

}

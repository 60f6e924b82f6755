/*
 * Fetches a Sina Weibo profile for an OAuth token from the users/show endpoint and converts it
 * into a LoginInfo with platform code 5. The request runs on the io scheduler and results arrive
 * on the Android main thread. A failed request reports onStatus(5, -2), and a successful one
 * reports onLogin. The token and callback are captured as final parameters, so the subscriber of
 * each call keeps its own pair.
 */
package com.cyralin.eastfirst.business.thirdplatform.fetcher;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.business.thirdplatform.bean.SinaUserInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * 获取新浪微博用户信息
 */

public class WeiboUserInfoFetcher {

    public void fetch(final Oauth2AccessToken token, final LoginCallback callback){
        ApiServiceFactory.create(ApiService.class).getWeiboUserInfo("https://api.weibo.com/2/users/show.json", token.getToken(), token.getUid())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onStatus(5, -2);
                }
            }

            @Override
            public void onNext(Object data) {
                handleUserInfo((SinaUserInfo) data);
            }

            public void handleUserInfo(SinaUserInfo data) {
                String name = data.getScreen_name();
                String imgUrl = data.getProfile_image_url();
                // The gender text "m" maps to 1 and "w" maps to 2. Any other text leaves 0; for
                // example "n" gives 0.
                String genderStr = data.getGender();
                int gender = 0;
                if (genderStr.equals("m")) {
                    gender = 1;
                } else if (genderStr.equals("w")) {
                    gender = 2;
                }
                // Unlike the WeChat path, no unionid is set on this LoginInfo.
                LoginInfo loginInfo = new LoginInfo(5, token, gender, name, "", imgUrl, "");
                if (callback != null) {
                    callback.onLogin(loginInfo);
                }
            }
        });
    }

}

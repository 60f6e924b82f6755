/*
 * Runs the QQ login as a short-lived activity. onCreate starts the Tencent login with
 * tokenListener. The token it returns is saved and then used to request the user profile through
 * userInfoListener, and the profile becomes a LoginInfo for platform 3. Results and failures go to
 * the LoginManager singleton, not back to whoever started the activity. Each listener path ends by
 * finishing the activity.
 */
package com.cyralin.eastfirst.business.thirdplatform.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cyralin.eastfirst.business.thirdplatform.manager.LoginManager;
import com.cyralin.eastfirst.business.thirdplatform.manager.SdkClient;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.business.thirdplatform.util.ThirdPlatformUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ登录授权Activity
 */

public class QQLoginActivity extends Activity {

    Tencent tencent;
    /**
     * First step: receives openid, expires_in and access_token, saves them as the platform-3
     * token, and then requests the profile. A missing key throws, and the exception is reported as
     * status 2 and closes the activity.
     */
    IUiListener tokenListener =new QQLoginListener(){
        @Override
        protected void handleResponse(JSONObject response) {
            try {
                String openid = response.getString("openid");
                long expires_in = response.getLong("expires_in");
                String access_token = response.getString("access_token");
                Oauth2AccessToken qqToken=new Oauth2AccessToken();
                qqToken.setExpiresIn(expires_in+"");
                qqToken.setToken(access_token);
                qqToken.setUid(openid);
                ThirdPlatformUtils.saveToken(QQLoginActivity.this,3,qqToken);

                tencent.setAccessToken(access_token, expires_in + "");
                tencent.setOpenId(openid);
                // The profile request reads the token and openid from the Tencent instance, so
                // both are set on it first.
                UserInfo userInfo = new UserInfo(QQLoginActivity.this, tencent.getQQToken());
                userInfo.getUserInfo(userInfoListener);
                MToast.showToast(getApplicationContext(),"\u6b63\u5728\u83b7\u53d6\u6388\u6743\u4fe1\u606f",Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                // finish is called before reportStatus, so the callback runs while the activity is
                // already finishing.
                reportStatus(2);
            }
        }
    };

    IUiListener userInfoListener =new QQLoginListener(){
        @Override
        protected void handleResponse(JSONObject response) {
            try {
                //图片地址
                String faceUrl = response.getString("figureurl_qq_2");
                //名称
                String name = response.getString("nickname");
                //性别
                String genderStr = response.getString("gender");
                int gender= 0;
                // The gender text is compared with two fixed literals: the first gives 1, the
                // second gives 2, and any other text leaves 0.
                if (genderStr.equals("\u7537")) {
                    gender = 1;
                } else if (genderStr.equals("\u5973")) {
                    gender = 2;
                }
                // The token is read back from storage where tokenListener saved it under platform
                // 3, so this step depends on the token step having finished first.
                Oauth2AccessToken token = ThirdPlatformUtils.getToken(QQLoginActivity.this, 3);
                LoginInfo loginInfo = new LoginInfo( 3, token, gender, name, "", faceUrl, "");
                reportLogin(loginInfo);
                // On success the report comes before finish, the reverse of the order on the
                // failure paths.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                reportStatus(2);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared instance from SdkClient is used, so the login call and onActivityResult work
        // on the same SDK object.
        tencent= SdkClient.getInstance().getTencent();
        tencent.login(this, "all", tokenListener);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QQ SDK sends the login result back through this activity's result. Passing that
        // result on with tokenListener is what fires the listener callbacks.
        Tencent.onActivityResultData(requestCode, resultCode, data, tokenListener);
    }

    /**
     * Both helpers go through the LoginManager singleton, so only the callback registered there at
     * that moment receives the result.
     */
    private void reportStatus(int status){
        LoginManager.getInstance().reportStatus(status);
    }

    private void reportLogin(LoginInfo loginInfo){
        LoginManager.getInstance().reportLogin(loginInfo);
    }

    /**
     * Base listener. A null or empty response and errors are reported as status 2, and cancel as
     * status 1. Every one of those paths finishes the activity, and only a non-empty response
     * reaches handleResponse.
     */
    class QQLoginListener implements IUiListener{

        @Override
        public void onComplete(Object o) {
            if (o == null) {
                finish();
                reportStatus(2);
                return;
            } else {
                JSONObject jsonResponse = (JSONObject) o;
                if (jsonResponse.length() == 0) {
                    finish();
                    reportStatus(2);
                    return;
                } else {
                    handleResponse(jsonResponse);
                }
            }
        }

        /**
         * This is left empty in the base class; each listener above overrides it with its own
         * step.
         */
        protected void handleResponse(JSONObject object) {
        }

        @Override
        public void onError(UiError uiError) {
            finish();
            reportStatus(2);
        }

        @Override
        public void onCancel() {
            finish();
            reportStatus(1);
        }
    }

}

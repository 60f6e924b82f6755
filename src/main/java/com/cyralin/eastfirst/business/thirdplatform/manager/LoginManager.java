/*
 * Singleton relay between QQLoginActivity and whichever LoginCallback is registered. The activity
 * pushes raw status codes or a LoginInfo here, and they are forwarded as platform 3. Nothing is
 * queued, so a result that arrives while no callback is set is lost.
 */
package com.cyralin.eastfirst.business.thirdplatform.manager;

import com.cyralin.eastfirst.business.thirdplatform.callback.LoginCallback;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * QQ登录结果回调管理器
 */

public class LoginManager {
    private static LoginManager instance;
    private LoginCallback callback;

    private LoginManager(){}

    public static LoginManager getInstance(){
        if (instance==null){
            synchronized (LoginManager.class){
                if (instance==null){
                    instance=new LoginManager();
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

    //QQ登录的其他回调情况
    public void reportStatus(int status) {
        // A cancel in QQLoginActivity arrives as 1 and is forwarded as -3. Failures arrive as 2
        // and become -2. Any other value is ignored.
        switch (status) {
            case 1:
                if (callback != null) {
                    callback.onStatus(3, -3);
                }
                break;
            case 2:
                if (callback != null) {
                    callback.onStatus(3, -2);
                }
                break;
        }
    }

    public void reportLogin(LoginInfo info){
        if (callback!=null){
            callback.onLogin(info);
        }
    }


}

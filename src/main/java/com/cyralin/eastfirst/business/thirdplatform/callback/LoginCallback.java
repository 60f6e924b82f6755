/*
 * Receives login outcomes: a numeric status per platform code, or a completed LoginInfo.
 */
package com.cyralin.eastfirst.business.thirdplatform.callback;

import com.cyralin.eastfirst.common.domain.model.LoginInfo;

/**
 * 第三方登录结果回调的接口
 */

public interface LoginCallback {
    void onStatus(int platformType, int status);

    void onLogin(LoginInfo loginInfo);
}

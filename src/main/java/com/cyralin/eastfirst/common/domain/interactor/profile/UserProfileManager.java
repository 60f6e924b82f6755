package com.cyralin.eastfirst.common.domain.interactor.profile;

import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.utils.AppUtils;

/**
 * Profile of the signed-in user as the news requests send it.
 */
public class UserProfileManager {

    private static final UserProfileManager instance = new UserProfileManager();

    public static UserProfileManager getInstance() {
        return instance;
    }

    /** "1" male, "2" female, "0" unknown or signed out. */
    public String getGender() {
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        LoginInfo loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        if (!accountManager.isLoggedIn() || loginInfo == null) {
            return "0";
        }
        return String.valueOf(loginInfo.getSex());
    }
}

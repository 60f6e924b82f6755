/*
 * Holds the one signed-in user for the whole process and mirrors it in the preferences as Gson
 * JSON under a single key. The singleton reads that JSON once, in its constructor, so a new
 * process starts with the last saved user, while saveLoginInfo and logout change memory and
 * preferences together. The many getters return the same in-memory LoginInfo and ignore their
 * Context argument.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.widget.ImageView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.AccountInfo;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.google.gson.Gson;

/**
 * The signed-in user. The sign-in stores its LoginInfo here (saveLoginInfo); it is kept in the
 * preferences, so it outlives the process, until logout.
 */
public class AccountManager {

    private static final String KEY_LOGIN_INFO = "account_login_info";
    private static AccountManager instance;

    private LoginInfo loginInfo;

    /**
     * Stored JSON that no longer parses is treated as signed out instead of failing start-up.
     */
    private AccountManager(Context context) {
        String json = PreferenceUtils.getString(context, KEY_LOGIN_INFO, null);
        if (json != null) {
            try {
                loginInfo = new Gson().fromJson(json, LoginInfo.class);
            } catch (RuntimeException e) {
                loginInfo = null;
            }
        }
    }

    /**
     * Only the first caller's context is used to read the preferences; contexts passed later are
     * ignored.
     */
    public static synchronized AccountManager getInstance(Context context) {
        if (instance == null) {
            instance = new AccountManager(context);
        }
        return instance;
    }

    /** Keeps the user of a finished sign-in. */
    public synchronized void saveLoginInfo(Context context, LoginInfo info) {
        loginInfo = info;
        PreferenceUtils.putString(context, KEY_LOGIN_INFO, new Gson().toJson(info));
    }

    public synchronized void logout(Context context) {
        // Memory is cleared before the preference write, so isLoggedIn turns false at once.
        loginInfo = null;
        PreferenceUtils.putString(context, KEY_LOGIN_INFO, null);
    }

    public boolean isLoggedIn() {
        return loginInfo != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /** The account id of the user, or null when signed out. */
    public String getAccid() {
        return loginInfo == null ? null : loginInfo.getAccid();
    }

    public String getUid() {
        return getAccid();
    }

    public String getUserId() {
        return getAccid();
    }

    public LoginInfo getLoginInfo(Context context) {
        return loginInfo;
    }

    public LoginInfo getLoginInfoDetail(Context context) {
        return loginInfo;
    }

    public LoginInfo getAccount(Context context) {
        return loginInfo;
    }

    public LoginInfo getUserInfo(Context context) {
        return loginInfo;
    }

    /**
     * Always returns a new AccountInfo; when signed out its accid is null, not the AccountInfo
     * itself.
     */
    public AccountInfo getAccountInfo() {
        return new AccountInfo(getAccid());
    }

    /** Shows the user's picture in the view. */
    public void loadUserImage(ImageView view, LoginInfo info) {
        // Uses the LoginInfo passed in, not the stored one, and does nothing when it is null.
        if (info != null) {
            ImageLoader.loadAvatar(view.getContext(), view, info.getFigureurl(), 0);
        }
    }
}

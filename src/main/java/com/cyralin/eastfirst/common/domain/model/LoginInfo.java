/*
 * Carries one signed-in user; AccountManager writes the whole object to the preferences as Gson
 * JSON, so every non-transient field here, the token included, is part of that saved form.
 */
package com.cyralin.eastfirst.common.domain.model;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.Serializable;

/**
 * The signed-in user: the sign-in platform (3 QQ, 4 WeChat, 5 Weibo) and its token, the profile
 * the platform gave (sex 1 male / 2 female / 0 unknown, nickname, avatar url), and the account the
 * app's server gave for it (accid, bonus).
 */
public class LoginInfo implements Serializable {
    private int platform;
    private Oauth2AccessToken token;
    private int sex;
    private String nickname;
    private String account;
    private String figureurl;
    private String password;
    private String unionid;
    private String accid;
    private double bonus;
    private double yesterdaybonus;

    public LoginInfo() {
    }

    /**
     * Takes only what the sign-in platform gave; accid, unionid and the two bonus values stay null
     * or 0 until a setter or Gson fills them.
     */
    public LoginInfo(int platform, Oauth2AccessToken token, int sex, String nickname, String account,
                     String figureurl, String password) {
        this.platform = platform;
        this.token = token;
        this.sex = sex;
        this.nickname = nickname;
        this.account = account;
        this.figureurl = figureurl;
        this.password = password;
    }

    public int getPlatform() {
        return platform;
    }

    public Oauth2AccessToken getToken() {
        return token;
    }

    public int getSex() {
        return sex;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAccount() {
        return account;
    }

    public String getFigureurl() {
        return figureurl;
    }

    public String getPassword() {
        return password;
    }

    /**
     * unionid can be set but has no getter here.
     */
    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getAccid() {
        return accid;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    /**
     * bonus and yesterdaybonus have no setters, so they only change when the object is read back
     * from JSON.
     */
    public double getBonus() {
        return bonus;
    }

    public double getYesterdaybonus() {
        return yesterdaybonus;
    }
}

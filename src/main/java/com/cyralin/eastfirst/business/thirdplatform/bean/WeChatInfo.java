package com.cyralin.eastfirst.business.thirdplatform.bean;

/**
 * A WeChat user's profile as its user-info answer gives it (sex 1 male, 2 female, 0 unknown).
 */
public class WeChatInfo {
    private String openid;
    private String nickname;
    private int sex;
    private String headimgurl;
    private String unionid;

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getUnionid() {
        return unionid;
    }
}

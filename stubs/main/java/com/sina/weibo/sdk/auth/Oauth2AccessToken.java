// Stand-in for the Weibo SDK's access-token holder (the SDK is not served by a registry). The app
// uses it as the token bean of all three sign-in platforms: token, user id, expiry.
package com.sina.weibo.sdk.auth;

import java.io.Serializable;

public class Oauth2AccessToken implements Serializable {
    private String token = "";
    private String uid = "";
    private String expiresIn = "";

    public Oauth2AccessToken() {
    }

    public Oauth2AccessToken(String token, String uid, String expiresIn) {
        this.token = token;
        this.uid = uid;
        this.expiresIn = expiresIn;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
}

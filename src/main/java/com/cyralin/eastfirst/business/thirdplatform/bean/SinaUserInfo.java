package com.cyralin.eastfirst.business.thirdplatform.bean;

/**
 * A Weibo user's profile as its users/show answer gives it.
 */
public class SinaUserInfo {
    private String id;
    private String screen_name;
    private String profile_image_url;
    private String gender;

    public String getScreen_name() {
        return screen_name;
    }

    public String getProfile_image_url() {
        return profile_image_url;
    }

    public String getGender() {
        return gender;
    }
}

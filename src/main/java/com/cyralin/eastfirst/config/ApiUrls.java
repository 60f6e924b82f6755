package com.cyralin.eastfirst.config;

/**
 * The account server's addresses.
 */
public class ApiUrls {
    /** Signs a sign-in platform's user in (form: loginname, usertype, appVer; answer: stat). */
    public static String loginUrl = "https://" + AppStrings.configHost + "/login/thirdlogin";
}

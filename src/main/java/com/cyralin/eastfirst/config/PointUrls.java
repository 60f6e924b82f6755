/*
 * Builds endpoint URLs as static strings from host names in AppStrings and from
 * BaseApplication.LUCKDATA, evaluated once when this class is first loaded. Those values must be
 * set before then, because later changes are not picked up. URLs ending in '?k=', '?accid=' or '='
 * expect the caller to append a value.
 */
package com.cyralin.eastfirst.config;

import com.cyralin.eastfirst.BaseApplication;

public class PointUrls {

    public static String pointQueryUrl = "https://" + AppStrings.ttkpHost + "/point?k=";

    public static String integralRuleUrl = "https://" + AppStrings.ttkpHost + "/integralrule";

    public static String mallSuccessUrl = "https://" + AppStrings.ttkpHost + "/mall/success";

    public static String mallFailureUrl = "https://" + AppStrings.ttkpHost + "/mall/failure";

    //积分列表(登陆)
    public static String historyUrl = "https://" + AppStrings.ttkpHost + "/history?accid=";
    //积分列表(未登陆)
    public static String historyDetailTwoUrl = "https://" + AppStrings.ttkpHost + "/history/detail/id/2";
    //积分列表(未登陆)
    public static String historyDetailOneUrl = "https://" + AppStrings.ttkpHost + "/history/detail/id/1";

    public static String firstShareUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/firstshare?k=";

    public static String shareUrl = "https://" + AppStrings.ttkpHost + "/taskfinish/share?k=";

    public static String newUserRegisterUrl = "https://" + AppStrings.ttkpHost + "/reglog/newuser?k=";

    //自动登录
    public static String autoLoginUrl = "https://" + AppStrings.jfHost + "/autoLogin/login";

    public static String alipayRechargeUrl = "https://" + AppStrings.jfHost + "/recharge/alipay";

    /**
     * This host is fixed here rather than built from AppStrings, unlike most entries.
     */
    public static String autoLoginDuiUrl = "https://mall.example/autoLogin/login";

    //测试地址
    public static String testAutoLoginUrl = "https://test.points.example/autoLogin/login";
    public static String testLiveIndexUrl = "https://test.mall.example/zhibo/index";


    //夺宝
    public static final String duobaoUrl = "https://" + AppStrings.luckyDespoilTreasure + "/duobao";

    public static String autoLoginAeUrl = "https://" + AppStrings.luckyDespoilTreasure + "/autoLogin/login";

    /**
     * LUCKDATA is joined at class load; if it is null then, the URL ends with the text 'null'.
     */
    public static String activityUrl = "https://" + AppStrings.jfHost + "/Activity/?actid=" + BaseApplication.LUCKDATA;

    public static String timestampUrl = "https://" + AppStrings.tjv1Host + "/statistics/timestamp";

}

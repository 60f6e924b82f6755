/*
 * Builds two strings from the current account, device and app settings: buildStatInfo returns a
 * tab-separated record, and buildShareContent returns a caller's URL followed by Base64-encoded
 * JSON. Both methods reassign the shared static accountManager, loginInfo and accid on every call,
 * so each call overwrites what the previous one left.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.device.DeviceUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.text.StringUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.interactor.impl.RefreshInteractor;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.config.NavigationState;
import com.cyralin.eastfirst.config.ShareDefaults;
import com.cyralin.eastfirst.utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ShareHelper {
    private static String accid;
    private static LoginInfo loginInfo;
    private static AccountManager accountManager;

    /**
     * Eleven fields in fixed order: previous tab, imei, qid, appTypeId, version name, Android OS
     * version, accid, current tab, online time, appVer, Android id. Only the previous tab turns
     * null into an empty string; other nulls, such as accid when logged out, are appended as the
     * text null. The tab is the only separator, so a tab inside a value would shift every later
     * field.
     */
    public static String buildStatInfo() {
        String svcid = StringUtils.nullToEmpty(NavigationState.getPreviousTab());
        accountManager = AccountManager.getInstance(AppUtils.getContext());
        loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        accid = null;
        if (accountManager.isLogin() && loginInfo != null) {
            accid = loginInfo.getAccid();
        }
        String imei = AppInfo.getImei(BaseApplication.getContext());
        String qid = PreferenceUtils.get(AppUtils.getContext(), "app_qid", (String) null);
        String appTypeId = AppStrings.appTypeId;
        String androidVer = "Android " + AppInfo.getOsVersion();
        String eid = NavigationState.getCurrentTab();
        // Read as an int with default 0, so the field is 0 until post_online_time has been stored.
        String onLineTime = String.valueOf(PreferenceUtils.get(AppUtils.getContext(),
                "post_online_time", 0));
        String appVer = AppStrings.appVer;
        String androidId = AppInfo.getAndroidId(AppUtils.getContext());
        StringBuilder params = new StringBuilder();
        params.append(svcid).append("\t");
        params.append(imei).append("\t");
        params.append(qid).append("\t");
        params.append(appTypeId).append("\t");
        params.append(AppInfo.getVersionName(AppUtils.getContext())).append("\t");
        params.append(androidVer).append("\t");
        params.append(accid).append("\t");
        params.append(eid).append("\t");
        params.append(onLineTime).append("\t");
        params.append(appVer).append("\t");
        params.append(androidId);
        return params.toString();
    }

    @SuppressLint({"NewApi"})
    public static String buildShareContent(String url) {
        accountManager = AccountManager.getInstance(AppUtils.getContext());
        loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        String accountname = null;
        String password = null;
        String isLogin = "0";
        int usertype = 1;
        double balance = 0.0D;
        double yesterdayBonus = 0.0D;
        int shareCount = PreferenceUtils.get(AppUtils.getContext(), "share_count", 0);
        accid = null;
        if (accountManager.isLogin()) {
            accid = loginInfo.getAccid();
            accountname = loginInfo.getAccount();
            password = loginInfo.getPassword();
            balance = loginInfo.getBonus();
            yesterdayBonus = loginInfo.getYesterdaybonus();
            usertype = loginInfo.getPlatform();
            isLogin = "1";
        }
        String softVer = AppInfo.getVersionName(AppUtils.getContext());
        // Dots are removed from the version name, so 6.2.1 becomes 621; an empty or null name
        // gives an empty string.
        String appVersion = !TextUtils.isEmpty(softVer) ? softVer.replace(".", "") : "";
        Map params = new HashMap();
        String token = RefreshInteractor.getInstance().getKey();
        String ime = AppInfo.getImei(AppUtils.getContext());
        String softname = ShareDefaults.primaryKey;
        String softId = ShareDefaults.primarySecret;
        params.put("accid", accid);
        params.put("accountname", accountname);
        // The password goes out only as an MD5 digest from AppInfo.md5, computed whether or not a
        // user is logged in.
        String encryptAccountPw = AppInfo.md5(password);
        params.put("password", encryptAccountPw);
        params.put("usertype", "" + usertype);
        params.put("login", isLogin);
        params.put("key", token);
        params.put("Uid", ime);
        params.put("AndroidId", AppInfo.getAndroidId(AppUtils.getContext()));
        params.put("Appqid", PreferenceUtils.get(AppUtils.getContext(), "app_qid", (String) null));
        params.put("Softname", softname);
        params.put("SoftID", softId);
        params.put("SoftVer", softVer);
        params.put("os", "Android");
        params.put("os_version", AppInfo.getOsVersion());
        // The one-argument URLEncoder.encode uses the platform's default charset.
        params.put("Device", URLEncoder.encode(DeviceUtils.getDeviceName()));
        params.put("client", "androidapp");
        params.put("TODAYINTEGRAL", String.valueOf(shareCount));
        // Bonus values are divided by 100 before conversion, so 1234 becomes 12.34.
        params.put("allBonus", String.valueOf(balance / 100.0D));
        params.put("yesterdayBonus", String.valueOf(yesterdayBonus / 100.0D));
        params.put("app_version", appVersion);

        JSONObject json = new JSONObject(params);

        String result = null;
        try {
            // The JSON is encoded as UTF-8 and then as Base64 without line breaks, so it forms one
            // unbroken token. The standard alphabet is used, so + and / may appear.
            result = Base64.encodeToString(json.toString().getBytes("utf-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The URL is used as a prefix exactly as given, so the caller must supply any parameter
        // name or separator before the encoded data.
        return url + result;
    }
}

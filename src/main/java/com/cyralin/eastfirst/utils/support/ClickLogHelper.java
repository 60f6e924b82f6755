/*
 * Records button clicks for statistics. logClick schedules a runnable that drops events whose key
 * is empty or listed in the static skipKeys set. Otherwise it sends key@#value through
 * StatsReporter when reporting is enabled, or posts a tab-separated line of device, app and
 * account fields to the click-stat URL. parseSwitch fills skipKeys from a comma-separated string,
 * which saveSwitch also stores in ByteCache under "btnClickLogSwitch" and loadSwitch reads back.
 * loadSwitch must run before clicks are logged for a stored list to apply.
 */
package com.cyralin.eastfirst.utils.support;

import android.content.Context;
import android.text.TextUtils;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.ForegroundChecker;
import com.cyralin.common.utils.cache.ByteCache;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ReportHelper;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.config.ShareDefaults;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 按钮点击统计
 */
public class ClickLogHelper {

    /**
     * Keys to ignore, replaced wholesale on each parseSwitch call. isSkipped reads it inside the
     * delayed runnable, so a click is checked against the set as it is when the runnable runs, not
     * when logClick was called.
     */
    static Set<String> skipKeys = new HashSet<>();

    /**
     * Returns at once: every check and the report happen in the runnable handed to
     * ForegroundChecker.runDelayed with a 100 ms delay, so even an empty key still schedules work
     * that then exits.
     */
    public static void logClick(final String key, final String value) {

        ForegroundChecker.runDelayed(new Runnable() {
            @Override
            public void run() {

                // value is final, so it is copied into a local that the empty case below can
                // replace.
                String tag = value;

                if (TextUtils.isEmpty(key) || isSkipped(key)) {
                    return;
                }
                if (TextUtils.isEmpty(tag)) {
                    // Concatenating with null yields the text "null", so key "share" with value ""
                    // is reported as share@#null.
                    tag = "" + null;
                }

                // Reports through StatsReporter as a "click" event with key and tag joined by
                // "@#". The tab-separated post below runs only when that reporter is disabled.
                if (StatsReporter.getInstance(AppUtils.getAppContext()).isReportEnabled()) {
                    StatsReporter.getInstance(AppUtils.getAppContext()).reportEvent("click", key + "@#" + tag);
                } else {
                    String webType = AppInfo.getNetworkType(BaseApplication.getContext());
                    String qid = BaseApplication.mQID;
                    String primaryKey = ShareDefaults.primaryKey;
                    String primarySecret = ShareDefaults.primarySecret;
                    String brand = AppInfo.getChannel(AppUtils.getAppContext());
                    String system = "Android";
                    String version = AppInfo.getVersionName();
                    String deviceId = AppInfo.getDeviceId(AppUtils.getAppContext());
                    String loginUid = AccountManager.getInstance(AppUtils.getAppContext()).getUid();
                    // A missing login uid is sent as "0", so the account column is never empty.
                    String accid = TextUtils.isEmpty(loginUid) ? "0" : loginUid;
                    String fromQid = AppUtils.getString(R.string.apptypeid);

                    StringBuilder sb = new StringBuilder();
                    // The columns are positional: thirteen fields, with key and tag in the ninth
                    // and tenth places, so adding or moving one shifts every later column.
                    sb.append(webType).
                            append("\t").
                            append(qid).
                            append("\t").
                            append(primaryKey).
                            append("\t").
                            append(primarySecret).
                            append("\t").
                            append(brand).
                            append("\t").
                            append(system).
                            append("\t").
                            append(version).
                            append("\t").
                            append(deviceId).
                            append("\t").
                            append(key).
                            append("\t").
                            append(tag).
                            append("\t").
                            append(AppStrings.appVer).
                            append("\t").
                            append(accid).
                            append("\t").
                            append(fromQid);

                    String data = sb.toString();
                    ReportHelper.postEncodedCode(ApiUrls.clickStatUrl, data);
                }
            }
        }, 100);
    }

    public static void loadSwitch(Context context) {

        // With no stored entry, skipKeys is left as it is rather than cleared.
        byte[] data = ByteCache.read(context, "btnClickLogSwitch");
        if (data != null) {

            // Decoded with the platform default charset, which matches the getBytes() call in
            // saveSwitch.
            String switchString = new String(data);
            parseSwitch(switchString);
        }
    }

    public static void saveSwitch(Context context, String switchString) {

        // The in-memory set is updated before the cache, so the new list already applies to clicks
        // whose runnables have not run yet.
        parseSwitch(switchString);

        // The set ends up empty only when switchString is null. Splitting "" still yields one
        // empty key, so "" is written to the cache.
        if (skipKeys.isEmpty()) {
            ByteCache.remove(context, "btnClickLogSwitch");
        } else if (switchString != null) {
            ByteCache.write(context, "btnClickLogSwitch", switchString.getBytes());
        }
    }

    private static void parseSwitch(String switchString) {

        // Clearing first makes each call a full replacement, not a merge.
        skipKeys.clear();

        if (switchString != null) {

            // split keeps inner spaces and drops trailing empty strings, so "a, b," gives "a" and
            // " b". Entries must match keys exactly, with no padding.
            String[] keys = switchString.split(",");

            if (keys != null) {
                Collections.addAll(skipKeys, keys);
            }
        }
    }

    /**
     * Exact, case-sensitive match against the last parsed list.
     */
    public static boolean isSkipped(String key) {

        return skipKeys.contains(key);
    }
}

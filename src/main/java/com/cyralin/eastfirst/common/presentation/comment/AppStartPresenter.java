/*
 * Runs the start screen's launch sequence and then opens MainActivity. startup clears local data
 * on launches after the first and initialises shared singletons. It also loads channels, ad rules
 * and list-ad preloads, resets version-dependent preferences and uploads statistics.
 * navigateToMain records the first open in preferences and starts MainActivity. It then finishes
 * the start activity either at once or after a one-second delay that cancelPendingTask can
 * withdraw. The is_app_first_open flag links the two: startup reads it and navigateToMain clears
 * it.
 */
package com.cyralin.eastfirst.common.presentation.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.text.StringUtils;
import com.cyralin.eastfirst.business.ad.ListAdManager;
import com.cyralin.eastfirst.business.ad.config.AdConfigLoader;
import com.cyralin.eastfirst.business.channel.ChannelListManager;
import com.cyralin.eastfirst.business.newsstream.manager.PollingConfigWorker;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.common.domain.interactor.helper.RulerHelper;
import com.cyralin.eastfirst.common.domain.interactor.impl.AppInitializer;
import com.cyralin.eastfirst.common.domain.interactor.impl.RefreshInteractor;
import com.cyralin.eastfirst.common.view.StartView;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragment;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.eastfirst.utils.LocalDataCleaner;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

/**
 * 启动页 Presenter：初始化配置、广告和统计，并跳转到主页。
 */
public class AppStartPresenter {
    private Context context;
    private StartView view;
    private NewsFragment fragmentView;
    AppInitializer startupInteractor;
    private Handler handler;
    private Runnable pendingTask;
    private RulerHelper rulerHelper;

    public AppStartPresenter(Context context, StartView view, NewsFragment fragmentView) {
        this.context = context;
        this.view = view;
        this.fragmentView = fragmentView;

        // install_app defaults to true, so unless something stored false, the open type is set to
        // 2 on every construction.
        if (PreferenceUtils.getBoolean(context, "install_app", true)) {
            PreferenceUtils.putInt(AppUtils.getContext(),
                    "type_open_app", 2);
        }

        startupInteractor = AppInitializer.getInstance();
        PollingConfigWorker.getInstance().pollStart();
    }

    public void startup() {
        // Stays true until navigateToMain has run once, so local data is cleared only on launches
        // after that.
        boolean firstOpen = PreferenceUtils.getBoolean(AppUtils.getContext(), "is_app_first_open", true);
        if (!firstOpen) {
            clearLocalData();
        }

        ClickLogHelper.loadSwitch(AppUtils.getContext());
        startupInteractor.initialize();
        RefreshInteractor.getInstance().reset();
        startupInteractor.clearSessionCache();
        ChannelListManager.getInstance(context).loadChannelsAsync();
        initAdsAndConfig();
        onVersionChanged();
        StatsReporter.getInstance(context).uploadStats();
    }

    public void initAdsAndConfig() {
        // Without a fragment, the stored profit (profit_ori, default 0) is not forwarded, but the
        // ad configuration still loads.
        if (fragmentView != null) {

            int profit = PreferenceUtils.getInt(AppUtils.getContext(),
                    "profit_ori", 0);
            fragmentView.onAdStatus(profit);
        }
        new AdConfigLoader().load();
        // The helper is built, initialised and started before the task below can call apply on it.
        rulerHelper = new RulerHelper(this);
        rulerHelper.init(context);
        rulerHelper.start();
        Runnable getTtggTask = new Runnable() {
            @Override
            public void run() {
                // Reads the rule string cached under the secondTtggUrl key on the executor's
                // thread; null or empty means there is nothing to apply.
                String ttgg = PreferenceUtils.getString(AppUtils.getContext(),
                        ApiUrls.secondTtggUrl, (String) null);
                Logger.debug("adRuler ======" + ttgg);
                if (!TextUtils.isEmpty(ttgg)) {
                    rulerHelper.apply(ttgg);
                }

            }
        };

        TaskExecutor.getInstance().execute(getTtggTask);
        ListAdManager.getInstance(context).preloadAd(context, null, "ALIST", 101);
    }

    public void clearLocalData() {
        LocalDataCleaner.getInstance().clear();
    }

    public void cancelPendingTask() {
        // Has effect only after navigateToMain posted a delayed finish. Clearing handler makes
        // later calls no-ops even though pendingTask stays set.
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            handler = null;
        }
    }


    public void navigateToMain(int startType, Bundle bundle, boolean noAnimation) {
        boolean firstOpen = PreferenceUtils.getBoolean(AppUtils.getContext(), "is_app_first_open", true);
        // The first navigation flips the flag and stores the current time under days;
        // ConfigChecker is told the outcome either way.
        if (firstOpen) {
            long mills = System.currentTimeMillis();
            PreferenceUtils.putBoolean(AppUtils.getContext(), "is_app_first_open", false);
            PreferenceUtils.putLong(AppUtils.getContext(), "days", mills);
            ConfigChecker.setFirstOpen(true);
        } else {
            ConfigChecker.setFirstOpen(false);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("IntentTag", startType);
        if (bundle != null) {
            intent.putExtra("IntentExtraBundle", bundle);
        }
        context.startActivity(intent);
        // context must be an Activity, because both branches cast it in order to finish it.
        if (noAnimation) {
            // The finish runs on the main looper one second after MainActivity was started, unless
            // cancelPendingTask removes it first.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(pendingTask = new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).finish();
                }
            }, 1000);
        } else {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
    }

    /**
     * This runs only until sync_contact_success becomes true. Versions compare part by part as
     * numbers, so "1.10.0" counts as higher than "1.9.0".
     */
    private void onVersionChanged() {
        boolean hadSyncContactSuccess = PreferenceUtils.getBoolean(AppUtils.getContext(), "sync_contact_success", false);
        if (!hadSyncContactSuccess) {
            final String lastVersionName = PreferenceUtils.getString(AppUtils.getContext(), "last_version_name", "");
            final String versionName = AppInfo.getVersionName(AppUtils.getContext());
            // An empty stored version, as on the first recorded run, skips the reset. Only an
            // upgrade resets the values; an equal or lower version keeps them.
            if (!StringUtils.isEmpty(lastVersionName)) {
                if (compareVersions(versionName, lastVersionName) > 0) {
                    PreferenceUtils.putLong(AppUtils.getContext(), "homepage_refresh_number", 0L);
                    PreferenceUtils.putBoolean(AppUtils.getContext(), "sync_contact", false);
                    PreferenceUtils.putBoolean(AppUtils.getContext(), "sync_contact_close_img", false);
                }
            }
            // Stored on every run that gets this far, so the next launch compares against this
            // version.
            PreferenceUtils.putString(AppUtils.getContext(), "last_version_name", versionName);
        }
    }

    /**
     * Returns -1, 0 or 1. Missing parts count as 0, so "2.1" equals "2.1.0". Neither argument may
     * be null.
     */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parsePart(x[i]) : 0, q = i < y.length ? parsePart(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parsePart(String part) {
        try {
            // Keeps only the leading digits: "3beta" gives 3. "beta" becomes empty and parses to 0
            // through the catch, and digit runs too large for an int also fall to 0.
            return Integer.parseInt(part.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

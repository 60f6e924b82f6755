/*
 * Holds the app's start-up work: logging set-up, first-run and notification preferences, detail
 * preloading and status reports. The singleton is built lazily through a holder class, and a
 * static application context is shared by init and the constructor, whichever ran last. initialize
 * runs LogUtils.init before setupNotifications.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import android.content.Context;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.business.newsdetail.data.preload.NewsDetailPreloader;
import com.cyralin.eastfirst.business.notify.schedule.NotificationScheduler;
import com.cyralin.eastfirst.common.domain.interactor.Interactor;
import com.cyralin.eastfirst.common.domain.interactor.helper.ReportHelper;
import com.cyralin.eastfirst.firstrun.FirstRunPreference;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.LogUtils;

public class AppInitializer implements Interactor {

    /**
     * Shared by all instances; written by init and by the constructor, and read by
     * setupNotifications for NewsDetailPreloader.
     */
    private static Context appContext;

    private static class InstanceHolder {
        private static final AppInitializer INSTANCE;
        static {
            // Runs on the first getInstance call with the context from AppContext; the constructor
            // then replaces appContext with it.
            Context context = AppContext.getInstance().getContext();
            INSTANCE = new AppInitializer(context);
        }
    }

    public static AppInitializer getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Keeps the application the start-up work runs against; called first at process start.
     */
    public static void init(android.app.Application application) {
        AppInitializer.appContext = application;
    }

    public AppInitializer(Context context) {
        AppInitializer.appContext = context;
    }

    public void initialize() {
        LogUtils.init();
        setupNotifications();
    }

    public void setupNotifications() {
        AppUtils.prepare();

        FirstRunPreference firstRunPreference = FirstRunPreference.getInstance(AppUtils.getContext());
        firstRunPreference.setSaveConfigEnabled(true);

        // Resets is_first_open_notify to 0 on every run.
        PreferenceUtils.putInt(AppUtils.getContext(), "is_first_open_notify", 0);
        NewsDetailPreloader.getInstance(appContext).start();

        updateNotifySettings();
    }

    public void clearSessionCache() {
        NotificationScheduler.getInstance(AppUtils.getContext()).clear();
    }

    private void updateNotifySettings() {
        // 上报通知开关状态
        boolean isNotify = PreferenceUtils.getBoolean(AppUtils.getContext(), "notify_toggle",
                true);
        // notify_toggle defaults to true, so with no stored choice status 1 is posted; the
        // install-and-open log follows in both cases.
        if (isNotify) {
            ReportHelper.postStatusLog(1);
        } else {
            ReportHelper.postStatusLog(0);
        }
        ReportHelper.postInstallAndOpenLog();
    }
}

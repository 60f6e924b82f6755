/*
 * Runs the app's start-up tasks and a version check. runAsyncStartup wraps runStartupTasks in a
 * UseCase, which calls ThirdPartyInit, checkVersion, configurePush and applyNightMode in that
 * order. checkVersion hands TaskExecutor a request for the update URL tagged with the app version,
 * and VersionCheckSubscriber stores the reply in preferences before checkDailyUpdate runs. The
 * night-mode result is written to a static field of BaseApplication.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.TaskExecutor;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.data.network.request.ApiRequest;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.data.network.service.UseCase;
import com.cyralin.eastfirst.common.domain.interactor.StartupInteractor;
import com.cyralin.eastfirst.common.domain.interactor.helper.jpush.JPushHelper;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.PushManager;
import com.cyralin.eastfirst.utils.ThirdPartyInit;

public class MainInteractor implements StartupInteractor {

    private final String tag = "MainInteracorImpl";

    private Context context;

    public MainInteractor(Context context) {
        this.context = context;
    }

    @Override
    public void runAsyncStartup() {
        new UseCase<Void, Boolean>() {

            @Override
            public boolean doWork(Void params) {
                runStartupTasks();
                // Always returns true; an exception inside runStartupTasks is not caught here.
                return true;
            }
        }.execute((Void) null);
    }

    /**
     * 检查更新
     */
    public void checkVersion() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ApiService apiService = ApiServiceFactory
                        .create(ApiService.class);
                new ApiRequest(
                        apiService.getByUrl(appendAppVersion(ApiUrls.updateInfoUrl)))
                        .subscribe(new VersionCheckSubscriber());
            }
        });
    }

    class VersionCheckSubscriber extends BaseAsyncTask {

        @Override
        public boolean doInBackground(Object content) {
            // needsUpdate always returns false, so doInBackground gives false for every reply.
            return needsUpdate((String) content);
        }

        @Override
        public void onNext(Object content) {
            saveCheckInfo((String) content);
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
            Logger.error("getCheckversionInfo onError=" + e.toString());
        }

        public void saveCheckInfo(String content) {
            // Stores the raw reply under checkinfo; joining it with "" turns a null reply into the
            // text null.
            PreferenceUtils.putString(AppUtils.getContext(), "checkinfo", "" + content);
            checkDailyUpdate();
        }

        public boolean needsUpdate(String content) {
            return false;
        }

    }

    /**
     * 距上次记录不足一天时直接返回
     */
    public void checkDailyUpdate() {
        // days holds a millisecond time compared with currentTimeMillis, and 86400000 ms is 24
        // hours; with nothing stored the default 0 makes the elapsed time the whole current time,
        // so the early return is skipped.
        long receiveThen = PreferenceUtils.getLong(AppUtils.getContext(), "days", 0L);

        if (System.currentTimeMillis() - receiveThen < 86400000) {
            return;
        }
    }

    private void runStartupTasks() {
        ThirdPartyInit.init(context);

        checkVersion();

        configurePush();

        applyNightMode();
    }

    public void applyNightMode() {
        // Any stored value other than day, including an unexpected one, turns night mode on; a
        // missing value counts as day.
        String mode = PreferenceUtils.getString(context, "mode", "day");
        if ("day".equals(mode)) {
            BaseApplication.mIsNightModeB = false;
        } else {
            BaseApplication.mIsNightModeB = true;
        }
    }

    /**
     * 配置推送
     */
    private void configurePush() {
        // When push is disabled, JPush is stopped and stopPush calls PushManager.registerPush;
        // otherwise PushManager.pausePush runs before JPush is started.
        if (AppInfo.isPushDisabled(context)) {
            JPushHelper.getInstance(context).stopJPush();
            stopPush();
        } else {
            PushManager.pausePush(context);
            startPush();
        }
    }

    private void startPush() {
        JPushHelper.getInstance(context).startJpush();
    }

    private void stopPush() {
        PushManager.registerPush(context);
    }

    /**
     * Adds appver as a query parameter: path/update becomes path/update?appver=V, while
     * path/update?a=1 becomes path/update?a=1&appver=V.
     */
    String appendAppVersion(String url) {
        if (url.contains("?")) {
            url = url + "&appver=" + AppStrings.appVer;
        } else {
            url = url + "?appver=" + AppStrings.appVer;
        }
        return url;
    }

}

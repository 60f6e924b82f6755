package com.cyralin.eastfirst.business.ota.upgrade;

import android.app.Activity;
import android.widget.ProgressBar;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.ota.bean.CheckInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The upgrade manager's link to the version service and to the notification download.
 */
public class ApkDownloader {

    private Activity activity;
    private UpgradeManager manager;

    public ApkDownloader(Activity activity, UpgradeManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    /**
     * Asks the version service about the running version; the task's hook sees the answer on a
     * background thread, then onNext and onCompleted run on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void checkVersion(final BaseAsyncTask task) {
        ApiServiceFactory.create(ApiService.class)
                .checkVersion(ApiUrls.softwareUpdateUrl, AppInfo.getVersionName(activity),
                        BaseApplication.mQID, AppStrings.appTypeId)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Action1<CheckInfo>() {
                    @Override
                    public void call(CheckInfo info) {
                        task.onBackgroundDone(task.doInBackground(info));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(task);
    }

    /**
     * Downloads the APK with a progress notification.
     */
    public void startDownload(String url, com.cyralin.eastfirst.utils.ApkDownloader notifier, ProgressBar bar, String title) {
        BaseApplication.mIsLoadingB = true;
        notifier.start(url, bar, title);
    }
}

/*
 * Runs the app's self-update. checkUpdate asks the downloader for version info,
 * UpgradeCheckSubscriber copies the response into this object's fields, and onCompleted sends
 * codes above 1000 to handleUpgradeType. Code 1001 saves the update data, fetches the APK silently
 * through the shared interactor downloader, then demands installation with a non-cancelable
 * dialog. Code 1002 shows a dismissable dialog, rate-limited by preferences when upgradeMode is 0,
 * whose buttons lead to a notification download or an install of an already downloaded package.
 * Each dialog turns NavigationState off while shown and back on when dismissed, and
 * handleUpgradeType does nothing while it is off.
 */
package com.cyralin.eastfirst.business.ota.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.NetworkUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.system.ApkUtils;
import com.cyralin.common.utils.system.NetworkHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.NavigationState;
import com.cyralin.eastfirst.business.ota.bean.CheckInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.dialog.ForeceUpgradeDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.NormalUpgradeDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.UpdateNotWorkHintDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.eastfirst.utils.DeviceInfo;

import java.io.File;

/**
 * Keeps one check's result in mutable fields; the activity passed in hosts the normal and hint
 * dialogs and serves as the preference context.
 */
public class UpgradeManager {
    /**
     * Response code from the last check; values above 1000 mean an update exists and also act as
     * the upgrade type (1001 or 1002).
     */
    private int code;
    private String versionName;
    private String description;
    private String downloadUrl;
    private String title;
    private File apkFile;
    private boolean isDownloading;//是否正在下载文件
    /**
     * Path of the APK that the force dialog validates and installs; needDownload sets it from the
     * URL hash and a successful download replaces it, so needDownload must run before the download
     * callbacks read it.
     */
    private String apkPath;
    private boolean successLoaded = false;
    private boolean isLoading = false;
    ApkDownloader downloader;
    private Activity activity;
    private ForeceUpgradeDialog forceDialog;
    private int upgradeType;
    /**
     * Codes compared against upgradeType; any other code above 1000 passes through
     * handleUpgradeType with no effect.
     */
    private int TYPE_AUTO_DOWNLOAD = 1001;
    private int TYPE_NORMAL_UPGRADE = 1002;
    ForeceUpgradeDialog.Builder forceUpgradeBuilder;
    NormalUpgradeDialog.Builder normalUpgradeBuilder;
    UpdateNotWorkHintDialog.Builder notWorkHintBuilder;
    /**
     * 0 means rate-limited normal dialogs and no toast when up to date; 1 always shows the normal
     * dialog and toasts when there is no update; any other non-zero value passes the daily gate
     * but never shows the dialog.
     */
    int upgradeMode = 0;

    /**
     * The downloader receives this manager as well as the activity; isDownloading starts false so
     * the first OK tap can start a download.
     */
    public UpgradeManager(Activity activity, int upgradeMode) {
        this.activity = activity;
        this.upgradeMode = upgradeMode;
        downloader = new ApkDownloader(this.activity, this);
        isDownloading = false;
    }

    /**
     * Does nothing when ConfigChecker reports updates blocked; otherwise results arrive later
     * through UpgradeCheckSubscriber.
     */
    public void checkUpdate() {
        if (!ConfigChecker.isUpdateBlocked(AppUtils.getAppContext())) {
            downloader.checkVersion(new UpgradeCheckSubscriber());
        }
    }

    /**
     * Callback for the version check: doInBackground writes the response into the outer fields and
     * onCompleted acts on them, so the decision depends on state written by the earlier callback.
     */
    class UpgradeCheckSubscriber extends BaseAsyncTask {

        @Override
        public boolean doInBackground(Object newCheckInfo) {
            return saveCheckInfo((CheckInfo) newCheckInfo);
        }

        @Override
        public void onNext(Object newCheckInfo) {
            handleCheckInfo((CheckInfo) newCheckInfo);
        }

        /**
         * Always returns false; code is overwritten on every response, but the version fields
         * change only when code exceeds 1000, so a no-update response leaves older values in
         * place.
         */
        public boolean saveCheckInfo(CheckInfo newCheckInfo) {
            code = newCheckInfo.getCode();
            if (code > 1000) { // 有升级包
                versionName = newCheckInfo.getData().getVersionName();
                description = newCheckInfo.getData().getDescription();
                downloadUrl = newCheckInfo.getData().getDownloadUrl();
                title = newCheckInfo.getData().getTitle();
            }
            return false;
        }

        public void handleCheckInfo(CheckInfo newCheckInfo) {
            super.onNext(newCheckInfo);
        }

        @Override
        public void onCompleted() {// 检测升级包请求完成后，再处理升级逻辑
            if (code > 1000) { // 有升级包
                handleUpgradeType(code);
            } else { // 无升级包
                // Clears the success_loaded flag that installOrDownload uses to decide whether a
                // finished package can be installed.
                PreferenceUtils.put(AppUtils.getAppContext(), "success_loaded", false);
                if (upgradeMode == 1) {
                    // Posted through runOnMainThread, and only when upgradeMode is 1, so checks in
                    // mode 0 stay silent when nothing is new.
                    AppUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showToast("当前已是最新版本");
                            BaseApplication.mIsAppVersionUpateDialogShowB = false;
                        }
                    });
                }
            }
        }

        /**
         * Failures are swallowed: no toast or dialog, and the fields keep their previous values.
         */
        @Override
        public void onError(Throwable throwable) {
        }

    }

    /**
     * Returns early when the hosting BaseActivity is destroyed or when navigation is disabled,
     * which the dialogs here do while they are open.
     */
    public void handleUpgradeType(int type) {
        if (activity instanceof BaseActivity && ((BaseActivity) activity).isActivityDestroyed()) {
            return;
        }
        if (!NavigationState.getEnabled()) {
            return;
        }
        upgradeType = type;
        //判断是自动更新还是普通更新
        if (upgradeType == TYPE_AUTO_DOWNLOAD) {
            saveUpgradeInfo();
            autoDownload(); //静默下载APK安装包
        } else if (upgradeType == TYPE_NORMAL_UPGRADE) {
            // shouldShowDaily checks a stored 'days' timestamp; a non-zero upgradeMode skips that
            // gate.
            if (shouldShowDaily() || upgradeMode != 0) {
                PreferenceUtils.put(AppUtils.getAppContext(), "upgrade_type", 2);
                int notifyFrequence = PreferenceUtils.get(AppUtils.getAppContext(), "notify_frequence", 0);
                long currentTime = System.currentTimeMillis();
                long todayFirstShowTime = PreferenceUtils.get(AppUtils.getAppContext(), "today_first_show_time", 0L);
                long interval = currentTime - todayFirstShowTime;
                // More than 24 hours since the last recorded show re-arms the first-show flag; the
                // default of 0 for today_first_show_time makes the very first check count as a new
                // day.
                if (interval > 1000 * 60 * 60 * 24) { //是新的一天
                    PreferenceUtils.put(AppUtils.getAppContext(), "is_today_first_show", true);
                }
                boolean isTodayFirstShow = PreferenceUtils.get(AppUtils.getAppContext(), "is_today_first_show", true);
                // notify_frequence counts past shows and is used as the required gap in days, so
                // waits grow: after 0 shows any gap passes, after 2 shows at least 2 whole days
                // must have passed since the last show.
                boolean intervalElapsed = isIntervalElapsed(notifyFrequence, currentTime, todayFirstShowTime);

                normalUpgradeBuilder = new NormalUpgradeDialog.Builder(activity);
                // The dialog and its listeners are built on every pass, even when neither branch
                // below shows it.
                final NormalUpgradeDialog dialog = normalUpgradeBuilder.create(description);
                normalUpgradeBuilder.setUpdateContentText(description);
                normalUpgradeBuilder.setCancleButtonOnClickListener(cancelClickListener);
                normalUpgradeBuilder.setOkButtonOnClickListener(okClickListener);

                if (isTodayFirstShow && intervalElapsed && upgradeMode == 0) {
                    dialog.show();
                    PreferenceUtils.put(AppUtils.getAppContext(), "is_today_first_show", false);//更新是新的一天
                    PreferenceUtils.put(AppUtils.getAppContext(), "today_first_show_time", currentTime);
                    PreferenceUtils.put(AppUtils.getAppContext(), "notify_frequence", (notifyFrequence + 1));
                } else if (upgradeMode == 1) {
                    dialog.show();
                    PreferenceUtils.put(AppUtils.getAppContext(), "is_today_first_show", false);//更新是新的一天
                    PreferenceUtils.put(AppUtils.getAppContext(), "today_first_show_time", currentTime);
                    PreferenceUtils.put(AppUtils.getAppContext(), "notify_frequence", (notifyFrequence + 1));
                }
                // The listener is attached after show, and navigation is disabled only if the
                // dialog actually opened, so a skipped dialog leaves navigation as it was.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        NavigationState.setEnabled(true);
                    }
                });
                if (dialog.isShowing()) {
                    NavigationState.setEnabled(false);
                }
            }
        }

    }

    /**
     * True when at least 24 hours have passed since the stored 'days' timestamp; a missing value
     * (0) always counts as elapsed.
     */
    private boolean shouldShowDaily() {
        long checkTime = PreferenceUtils.get(AppUtils.getAppContext(), "days", 0L);
        long currentTime = System.currentTimeMillis();
        if (currentTime - checkTime >= 1000 * 60 * 60 * 24) {
            return true;
        }
        return false;
    }

    /**
     * Re-checks the type and the block flag because checkWifiAndDownload calls this too; with
     * wifionly set, the download starts only when the network type is 'wifi', compared ignoring
     * case.
     */
    private void autoDownload() {
        if (upgradeType == TYPE_AUTO_DOWNLOAD) {
            if (ConfigChecker.isUpdateBlocked(AppUtils.getAppContext())) {
                return;
            }
            if (needDownload()) {
                boolean wifionly = PreferenceUtils.get(activity, "wifionly", false);
                String networkState = NetworkUtils.getNetworkType(activity);
                if (!wifionly) {
                    downloadApk();
                } else if (!TextUtils.isEmpty(networkState) && networkState.equalsIgnoreCase("wifi")) {
                    downloadApk();
                }
            }
        }
    }

    /**
     * Persisted so restoreUpgradeInfo can rebuild the data for a download when this instance's
     * downloadUrl is empty.
     */
    private void saveUpgradeInfo() {
        PreferenceUtils.put(activity, "download_Url", downloadUrl);
        PreferenceUtils.put(activity, "apk_desc", description);
        PreferenceUtils.put(activity, "apk_title", title);
        PreferenceUtils.put(activity, "apk_versionname", versionName);
    }

    private void restoreUpgradeInfo() {
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = PreferenceUtils.get(activity, "download_Url", (String) null);
            description = PreferenceUtils.get(activity, "apk_desc", (String) null);
            title = PreferenceUtils.get(activity, "apk_title", (String) null);
            versionName = PreferenceUtils.get(activity, "apk_versionname", (String) null);
        }
    }

    /**
     * On success the downloaded file's path replaces apkPath; showForceDialog then checks the file
     * on disk, so an absent file shows nothing.
     */
    private void downloadApk() {
        restoreUpgradeInfo();
        com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloader.getInstance().download(downloadUrl, new com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloader.DownloadCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                if (file.exists()) {
                    apkPath = file.getPath();
                }
                showForceDialog();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(String error) {
                // This one failure message counts as a finished download when the file at apkPath
                // exists; any other failure clears isDownloading so the normal dialog's OK button
                // can start a download again.
                if ("maybe the file has downloaded completely".equals(error) && new File(apkPath).exists()) {
                    showForceDialog();
                } else {
                    isDownloading = false;
                }

            }

        });
    }

    /**
     * Invalid packages are deleted instead of offered; a valid one records upgrade_type 1 and
     * opens a non-cancelable dialog on the top activity, never a second while one is still
     * showing.
     */
    private void showForceDialog() {
        File file = new File(apkPath);
        if (file.exists()) {
            if (!ApkUtils.isValidApk(activity, apkPath)) {
                file.delete();
            } else {
                PreferenceUtils.put(AppUtils.getAppContext(), "upgrade_type", 1);
                if (forceDialog == null || !forceDialog.isShowing()) {
                    //强制更新弹窗
                    forceUpgradeBuilder = new ForeceUpgradeDialog.Builder(ActivityStack.getInstance().getTopActivity());
                    forceDialog = forceUpgradeBuilder.create(description);
                    if (TextUtils.isEmpty(title)) {
                        // Fallback title when the server sent none, ending with the version name.
                        title = "检测到已下载示例新闻" + versionName;
                    }
                    forceUpgradeBuilder.setUpdateTitleText(title);
                    forceUpgradeBuilder.setUpdateContentText(description);
                    forceUpgradeBuilder.setUpdateButtonOnClickListener(updateClickListener);
                    forceDialog.setCancelable(false);
                    forceDialog.setCanceledOnTouchOutside(false);
                    forceDialog.show();
                    forceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            NavigationState.setEnabled(true);
                        }
                    });
                    NavigationState.setEnabled(false);
                }
            }
        }
    }

    /**
     * The file name is a hash of the download URL, so each URL maps to one file in the external
     * storage root. A file matching versionName and the installed version is stale and deleted;
     * one matching versionName only goes straight to the force dialog; a missing file or another
     * version means download.
     */
    private boolean needDownload() {
        boolean needDownload = true;
        String apkFileName = AppInfo.toHash(downloadUrl) + ".apk";
        apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkFileName;
        File file = new File(apkPath);
        if (file.exists()) {
            String apkPackageVer = ApkUtils.getApkVersion(activity, apkPath);
            if (!TextUtils.isEmpty(apkPackageVer) && apkPackageVer.equalsIgnoreCase(versionName)) {
                if (apkPackageVer.equalsIgnoreCase(DeviceInfo.getAppVersionName())) {
                    file.delete(); //删除当前的安装包
                    needDownload = false;
                } else {
                    showForceDialog();
                    needDownload = false;
                }
            }
        }
        return needDownload;
    }

    //开始下载文件
    public void startUpgradeDownload() {
        try {
            boolean result = NetworkHelper.isNetworkAvailable(activity);  //判断网络
            if (!result) {

                notWorkHintBuilder = new UpdateNotWorkHintDialog.Builder(activity);
                notWorkHintBuilder.create();
                notWorkHintBuilder.setOkButtonOnClickListener(notWorkOkListener);
                notWorkHintBuilder.setCancleButtonOnClickListener(notWorkCancelListener);
                notWorkHintBuilder.create().show();
            } else {
                com.cyralin.eastfirst.utils.ApkDownloader notificationDownloader = new com.cyralin.eastfirst.utils.ApkDownloader(activity, "notification");
                downloader.startDownload(downloadUrl, notificationDownloader, null, versionName);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Starts the notification download without checking connectivity; exceptions are only printed.
     */
    public void downloadNow() {
        try {
            //直接开始下载
            com.cyralin.eastfirst.utils.ApkDownloader notificationDownloader = new com.cyralin.eastfirst.utils.ApkDownloader(activity, "notification");
            downloader.startDownload(downloadUrl, notificationDownloader, null, versionName);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    //安装还是下载（网络不可用，已经下载完）
    public void installOrDownload() {
        // success_loaded is reset to false whenever a check finds no update; with no network
        // available this method does nothing.
        successLoaded = PreferenceUtils.get(AppUtils.getAppContext(), "success_loaded", false);
        boolean result = NetworkHelper.isNetworkAvailable(activity);  //判断网络
        if (result) {
            if (successLoaded) {
                // The notification download (utils.ApkDownloader) saves the APK here.
                apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/eastnews.apk");
                if (apkFile != null && apkFile.exists()) {
                    // Clearing mIsLoadingB before handing the file to the installer keeps later
                    // calls from being stopped by the downloading toast.
                    BaseApplication.mIsLoadingB = false;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setDataAndType(Uri.fromFile(apkFile),
                            "application/vnd.android.package-archive");
                    activity.startActivityForResult(intent, 0);
                } else {
                    // mIsLoadingB serves as the app-wide in-progress flag: when set, a toast
                    // replaces a second download.
                    isLoading = BaseApplication.mIsLoadingB;
                    if (!isLoading) {
                        System.out.println("立即升级");
                        startUpgradeDownload();
                    } else {
                        AppUtils.showToast("正在下载中...");
                    }
                }
            } else {
                isLoading = BaseApplication.mIsLoadingB;
                if (!isLoading) {
                    System.out.println("立即升级");
                    startUpgradeDownload();
                } else {
                    AppUtils.showToast("正在下载中...");
                }

            }
        }

    }

    /**
     * Installs from apkPath, the file showForceDialog validated before showing this dialog.
     */
    ForeceUpgradeDialog.Builder.ClickUpdateButtonListener updateClickListener = new ForeceUpgradeDialog.Builder.ClickUpdateButtonListener() {
        @Override
        public void onClickUpdateButton() {
            if (forceDialog != null) {
                forceDialog.dismiss();
            }
            ApkUtils.installApk(activity, apkPath);

        }
    };


    /**
     * Both branches call installOrDownload; the first tap also sets isDownloading, after which
     * okClickListener no longer starts downloads.
     */
    NormalUpgradeDialog.Builder.ClickCancleButtonListener cancelClickListener = new NormalUpgradeDialog.Builder.ClickCancleButtonListener() {

        @Override
        public void onClickCancleButton() {
            if (!isDownloading) {
                isDownloading = true;
                installOrDownload();
            } else {
                installOrDownload();
            }
        }
    };

    /**
     * Guarded by isDownloading, which only a failed silent download clears.
     */
    NormalUpgradeDialog.Builder.ClickOkButtonListener okClickListener = new NormalUpgradeDialog.Builder.ClickOkButtonListener() {

        @Override
        public void onClickOkButton() {
            if (!isDownloading) {
                startUpgradeDownload();
            }
        }
    };

    /**
     * Lets the user start the download even though no network was detected.
     */
    UpdateNotWorkHintDialog.Builder.ClickOkButtonListener notWorkOkListener = new UpdateNotWorkHintDialog.Builder.ClickOkButtonListener() {

        @Override
        public void onClickOkButton() {
            downloadNow();

        }
    };

    UpdateNotWorkHintDialog.Builder.ClickCancleButtonListener notWorkCancelListener = new UpdateNotWorkHintDialog.Builder.ClickCancleButtonListener() {

        @Override
        public void onClickCancleButton() {


        }

    };


    /**
     * 计算相差天数
     */
    private boolean isIntervalElapsed(int days, long currentTime, long firstShowTime) {
        // Whole days are truncated: 36 hours gives 1, so days = 2 returns false while days = 1
        // returns true.
        int diff = (int) ((currentTime - firstShowTime) / (1000 * 60 * 60 * 24));
        if (diff >= days) {
            return true;
        }

        return false;
    }

    /**
     * Needs a non-empty network type and a live connection; with wifionly set, leaving wifi
     * cancels the shared interactor download and being on wifi restarts it through autoDownload,
     * which acts only when the last check was type 1001.
     */
    public void checkWifiAndDownload() {
        String networkState = NetworkUtils.getNetworkType(activity);
        if (!TextUtils.isEmpty(networkState) && ApkUtils.isConnected(activity)) { //有网络连接
            com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloader apkDownloader = com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloader.getInstance();
            boolean wifionly = PreferenceUtils.get(activity, "wifionly", false);
            if (wifionly) {
                if (!networkState.equalsIgnoreCase("wifi")) {
                    apkDownloader.cancelDownload();
                } else {
                    autoDownload();
                }
            } else {
                autoDownload();
            }
        }
    }
}

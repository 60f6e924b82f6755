/*
 * Downloads an update APK to external storage, shows its progress in a custom notification, and on
 * success checks the file and launches installation. start creates the notification once and calls
 * download, which runs the transfer on a new thread. Progress callbacks are posted as messages to
 * a main-looper Handler, which calls updateProgress. Failures are retried after a delay until
 * maxRetries attempts have been made, and completion hands the file to installApk, which goes on
 * only if the archive's package name and signatures match the running app. Every notification
 * update uses id 1111, so each one replaces the previous one.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.util.Arrays;

/**
 * 版本更新，下载文件
 */
public class ApkDownloader {

    private static String TAG = "NotifyUtil";
    private NotificationManager notificationManager = null;
    private Notification notification;
    private NotificationCompat.Builder builder;
    private String serviceName;
    /**
     * Counts total attempts: retryCount is incremented on each failure and compared with this
     * value, so with 3 the first and second failures schedule a retry and the third gives up, for
     * three attempts in all. retryCount is not reset in this class, so a later download on the
     * same object starts with earlier failures already counted.
     */
    int maxRetries = 3; // 失败重试次数
    private int retryCount ;
    private Activity activity;
    int flags = 0;
    private File apkFile;
    /**
     * Last percentage pushed to the notification, so updateProgress only moves the bar forward.
     */
    private int progress;
    private String title;  //此处为通知信息，下载应用名称

    public ApkDownloader(Activity activity, String serviceName) {
        this.activity = activity;
        this.serviceName = serviceName;
    }

    /**
     * 开始下载
     */
    public void start(String url, final ProgressBar bar, String title) {
        this.title = title;
        // The null check makes start work only once per instance: a second call finds the manager
        // already set and neither notifies nor downloads again.
        if (notificationManager == null) {
            createNotification();
            download(url, bar);
        }
    }

    /**
     * 更新进度
     */
    protected void updateProgress(int progress, int what) {
        // The RemoteViews are rebuilt and their texts set on every call, but they only reach the
        // screen when notify runs below.
        notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.content_view);
        notification.contentView.setTextViewText(R.id.content_view_text1, activity.getApplication().getString(R.string.app_name) + "_" + title);
        notification.contentView.setTextViewText(R.id.content_view_text2, getFileName(progress + "%"));
        // Notifies only at a new multiple of 10 above the last one shown: after 30, a report of 37
        // is skipped and 40 is shown, and 0 is never shown. At 100 the notification is posted and
        // then removed at once.
        if (progress > 0 && progress > this.progress && progress % 10 == 0) {// 进度改变才更新
            this.progress = progress;
            notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
            notificationManager.notify(1111, notification);
            if (progress == 100) {
                notificationManager.cancel(1111);
            }
        }
        // Any value under 100 marks the update dialog as showing, and 100 clears the mark.
        if (progress < 100) {
            BaseApplication.mIsAppVersionUpateDialogShowB = true;
        } else {
            BaseApplication.mIsAppVersionUpateDialogShowB = false;
        }
        Logger.log(TAG, progress +"------"+what+"-----isShow----"+BaseApplication.mIsAppVersionUpateDialogShowB);
    }

    /**
     * Returns the text after the last dot. With no dot, lastIndexOf gives -1 and the whole string
     * comes back, so "45%" stays "45%".
     */
    private String getFileName(String fileName) {
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    /**
     * 在后台线程下载，失败时重试
     */
    protected void download(final String url, final ProgressBar bar) {
        // Without mounted external storage nothing is downloaded and no message follows, so the
        // notification posted by start stays as it is.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Fixed path, so every attempt and every retry writes to the same file that the
            // completion callback reopens.
            final String apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eastnews.apk";
            final File file = new File(apkPath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    cn.finalteam.a.h.a(url, file, new cn.finalteam.a.d_2() {

                        @Override
                        public void a() {
                            super.a();
                        }

                        @Override
                        public void a(int progress, long networkSpeed) {
                            super.a(progress, networkSpeed);
                            // Passes the percentage to the main-looper handler as message 0
                            // instead of touching the notification from this callback.
                            sendMessage(0, progress);
                        }


                        @Override
                        public void b() {
                            super.b();
                            // This override counts a failure, then starts the whole download again
                            // 7 seconds later (the callback runs on the main thread, which must not
                            // sleep).
                            retryCount++;
                            if (retryCount < maxRetries) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        download(url, bar);
                                    }
                                }, 7000);
                            } else {
                                // Reached only when no retry remains, so the app-wide downloading
                                // flag is cleared here and not on each failure.
                                BaseApplication.mIsLoadingB = false;
                                Logger.log(TAG, "下载失败!");
                                Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
                            }

                        }

                        @Override
                        public void c() {
                            super.c();
                            Toast.makeText(activity, "文件下载完成", Toast.LENGTH_SHORT).show();
                            // Cleared directly because message 1 only reaches the handler's
                            // logging branch, not updateProgress.
                            BaseApplication.mIsAppVersionUpateDialogShowB = false;
                            File downloadFile =new File(apkPath);
                            sendMessage(1, 100);
                            // installApk acts only on an existing, non-empty, matching file.
                            // Otherwise nothing is installed, yet the success preference below is
                            // still set.
                            installApk(downloadFile);
                            PreferenceUtils.putBoolean(AppUtils.getContext(), "success_loaded", true);
                            BaseApplication.mIsLoadingB = false;
                        }

                    });
                }
            }).start();
        }
    }

    private void sendMessage(int what, int progress) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = progress;
        handler.sendMessage(msg);
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread sent the
     * message. what 0 carries a percentage in arg1, and what 1 only logs.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The 100 passed as what ends up only in updateProgress's log line.
                    updateProgress(msg.arg1, 100);
                    break;
                }
                case 1: {
                    Logger.log(TAG, "文件下载完成"+BaseApplication.mIsAppVersionUpateDialogShowB);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void showInstallNotification(File f) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);
        // Reuses the download notification and its id, so the progress entry becomes one that
        // opens the installer when tapped, and it is posted again even if updateProgress cancelled
        // it at 100.
        notification.contentIntent = contentIntent;
        notificationManager.notify(1111, notification);
    }

    /**
     * 安装程序
     */
    private void installApk(File f) {
        // All four conditions must hold; a missing, empty or differently signed file is dropped
        // without any message.
        if (f != null && f.exists() && f.length() > 0 && isSignedAsInstalledApp(f)) {
            apkFile = f;
            showInstallNotification(f);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
            // Request code 0 means any result goes to the hosting activity's onActivityResult, not
            // to this class.
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * 校验安装包的包名与签名是否与当前应用一致
     */
    private boolean isSignedAsInstalledApp(File f) {
        try {
            PackageManager pm = activity.getPackageManager();
            String pkg = activity.getPackageName();
            PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            // An unreadable archive, one without signatures, or one for another package fails here
            // before the installed app is queried.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !pkg.equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            // Arrays.equals requires the same number of signatures, each equal in the same order.
            return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find the app's own package also counts as a mismatch.
            return false;
        }
    }

    /**
     * 创建通知
     */
    private void createNotification() {
        builder = new NotificationCompat.Builder(activity);
        builder.setSmallIcon(R.drawable.icon_east);
        Intent intent = new Intent(activity, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The service is looked up by the name given to the constructor, so that name must refer
        // to the notification service for this cast to succeed.
        notificationManager = (NotificationManager) activity.getSystemService(serviceName);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setAutoCancel(true).setWhen(0);
        notification = builder.getNotification();
        notification.tickerText = "开始下载";
        // Plain assignment replaces every flag the builder produced, leaving only
        // FLAG_AUTO_CANCEL.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.contentView = new RemoteViews(activity.getPackageName(), R.layout.content_view);
        // Posts the first version under 1111, which the later progress updates and the install
        // prompt replace.
        notificationManager.notify(1111, notification);
    }
}

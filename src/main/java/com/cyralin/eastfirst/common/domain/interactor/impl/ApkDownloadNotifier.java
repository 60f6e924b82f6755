/*
 * Runs background APK downloads through xUtils, each with its own ongoing progress notification,
 * and opens the package installer when a file arrives. downloadApk is the entry point: it rejects
 * empty URLs, unmounted external storage and URLs already in progress, then calls
 * showProgressNotification, which registers the URL before the transfer starts so the callbacks
 * can find it. Three maps keyed by URL hold the per-download state and are cleared together on
 * success or by cancelDownload. Ad tags get reports on start and success, and tags of finished
 * downloads are kept per package name.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.business.newsstream.support.BoundedCache;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.service.NotificationClickService;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.support.NotificationColorHelper;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages APK downloads with progress notifications.
 */
public class ApkDownloadNotifier {

    /**
     * Single process-wide instance, created lazily by getInstance.
     */
    private static ApkDownloadNotifier instance;
    /**
     * URL to notification id; a key here marks that URL as in progress, which downloadApk checks
     * to refuse duplicates.
     */
    private HashMap<String, Integer> notificationIds = new HashMap<>();
    /**
     * URL to the Notification whose RemoteViews the progress and failure callbacks change in
     * place.
     */
    private HashMap<String, Notification> notifications = new HashMap<>();
    /**
     * URL to the xUtils handler, read only by cancelDownload to stop the transfer.
     */
    private HashMap<String, HttpHandler> downloadHandlers = new HashMap<>();
    private NotificationManager notificationManager;
    /**
     * Id for the next progress notification; it starts at 0 and grows by one per notification, so
     * the first download uses 0 and the second uses 1.
     */
    private int nextNotificationId = 0;
    /**
     * Holds the ad tag of a finished download per package name; filled only by cacheAdTag.
     */
    private Map<String, Object> adCache = new BoundedCache<>(10, 10);

    /**
     * Request code for the cancel PendingIntent, incremented before each use, so the first
     * notification gets 1.
     */
    private int requestCounter = 0;

    private ApkDownloadNotifier(Context context) {
        // Only the NotificationManager is taken from the context; no reference to the context
        // itself is kept.
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Builds the instance on the first call from the application context; later calls reuse it and
     * ignore their context argument.
     */
    public static ApkDownloadNotifier getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkDownloadNotifier.class) {
                if (instance == null) {
                    instance = new ApkDownloadNotifier(
                            context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 后台下载apk 下载完成自动安装
     *
     * @param context
     * @param url
     */
    public void download(Context context, String packageName, String url) {
        download(context, packageName, url, null);
    }

    public void download(Context context, String packageName, String url, Object adTag) {
        // Both overloads end here with no listener, so progress shows only in the notification.
        downloadApk(context, packageName, url, adTag, null);
    }

    /**
     * 显示带listener的notify
     */
    public void downloadApk(final Context context, final String packageName, final String url,
                            final Object adTag, final NotifyListener listener) {
        // Each guard returns silently, with no notification, toast or listener call, so the caller
        // gets no sign that the request was dropped.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (notificationIds.containsKey(url)) { // 已在下载列表中，直接返回
            return;
        }

        String topic = null;
        // Only a GLAdTag whose news entity has a non-empty topic supplies the title; otherwise
        // showProgressNotification falls back to the file name in the URL.
        if (adTag != null && adTag instanceof GLAdTag) {
            GLAdTag glAdTag = (GLAdTag) adTag;
            NewsEntity newsEntity = glAdTag.getNewsEntity();
            if (newsEntity != null && !TextUtils.isEmpty(newsEntity.getTopic())) {
                topic = newsEntity.getTopic();
            }
        }
        // A 14-character topic keeps its first 10 characters plus "...", 13 in all; a topic of
        // exactly 10 characters is left whole.
        if (!TextUtils.isEmpty(topic) && topic.length() > 10) {
            topic = topic.substring(0, 10) + "...";
        }

        // The target file sits at the external storage root, named from the URL by
        // AppInfo.toFileName plus ".apk".
        final String saveFileName = AppInfo.toFileName(url) + ".apk";
        final String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + saveFileName;

        HttpUtils httpUtils = new HttpUtils();
        //设置超时时间
        httpUtils.configTimeout(30000);
        // Connection and socket timeouts are both 30000 ms, that is 30 seconds.
        httpUtils.configSoTimeout(30000);

        // Must run before httpUtils.download, since it puts the URL into notificationIds and
        // notifications; every callback below reads those, and without them progress, success and
        // failure would do nothing.
        showProgressNotification(packageName, context, url, topic);

        // In xUtils the two false flags turn off resuming a partial file and renaming from the
        // server response, so the file is written to path.
        HttpHandler<File> handler = httpUtils.download(url, path, false,
                false, new RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        Toast.makeText(AppUtils.getContext(),
                                AppUtils.getString(R.string.start_download), Toast.LENGTH_LONG).show();
                        // Code 3 is reported at start; DspAdTag and GLAdTag are checked
                        // separately, and a tag of any other type gets no report.
                        if (adTag != null && adTag instanceof DspAdTag) {
                            ((DspAdTag) adTag).report(3);
                        } else if (adTag != null && adTag instanceof GLAdTag) {
                            ((GLAdTag) adTag).report(3);
                        }

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        Notification notification = notifications.get(url);
                        Integer id = notificationIds.get(url);

                        if (notification != null && id != null) {
                            // Whole-number percent of bytes received: 512 of 2048 gives 25, with
                            // the product taken in long before the int cast.
                            int percent = (int) (current * 100 / total);

                            // The views built in showProgressNotification are changed and
                            // re-posted under the same id, which updates the existing notification
                            // instead of adding one.
                            RemoteViews remoteViews = notification.contentView;
                            remoteViews.setTextViewText(R.id.tv_progress, percent + "%");
                            remoteViews.setProgressBar(R.id.progressbar, 100, percent, false);
                            notificationManager.notify(notificationIds.get(url), notification);

                            if (listener != null) {
                                listener.onProgress(percent);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // The tag is cached before the id check, so it is kept even when the URL
                        // was already removed from the maps.
                        if (adTag != null) {
                            cacheAdTag(packageName, adTag);
                        }
                        // A missing id means the entry was cleared, for example by cancelDownload,
                        // so no cleanup, install, report or listener call follows.
                        Integer id = notificationIds.get(url);
                        if (id != null) {
                            // Removing the notification and all three map entries lets the same
                            // URL be downloaded again later.
                            notificationManager.cancel(id);
                            downloadHandlers.remove(url);
                            notificationIds.remove(url);
                            notifications.remove(url);
                            // The installer is opened on the file xUtils returns, before the ad
                            // reports and the listener run.
                            installApk(responseInfo.result, context);
                            // A DspAdTag reports 4 on success; a GLAdTag reports both 4 and 5.
                            if (adTag != null && adTag instanceof DspAdTag) {
                                ((DspAdTag) adTag).report(4);
                            } else if (adTag != null && adTag instanceof GLAdTag) {
                                ((GLAdTag) adTag).report(4);
                                ((GLAdTag) adTag).report(5);
                            }

                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        exception.printStackTrace();
                        Notification notification = notifications.get(url);
                        Integer id = notificationIds.get(url);

                        // The notification stays, showing the failure text with an empty bar, and
                        // its entries remain in all three maps, so a new downloadApk for this URL
                        // returns early until cancelDownload removes them.
                        if (notification != null && id != null) {

                            RemoteViews remoteViews = notification.contentView;
                            remoteViews.setTextViewText(R.id.tv_progress, "下载失败");
                            remoteViews.setProgressBar(R.id.progressbar, 100, 0, false);
                            notificationManager.notify(notificationIds.get(url), notification);
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    }
                });
        // Stored after the download call so cancelDownload can stop it; the callbacks read only
        // the other two maps.
        downloadHandlers.put(url, handler);
    }

    /**
     * 取消下载元素
     *
     * @param url
     */
    @SuppressWarnings("deprecation")
    public void cancelDownload(String url) {
        // An unknown URL is ignored; for a known one the transfer, its notification and all three
        // map entries are removed together.
        HttpHandler<File> downloadHandler = downloadHandlers.get(url);
        if (downloadHandler != null) {
            downloadHandler.cancel();
            notificationManager.cancel(notificationIds.get(url));
            downloadHandlers.remove(url);
            notificationIds.remove(url);
            notifications.remove(url);
        }
    }

    /**
     * 显示进度条
     *
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private void showProgressNotification(String packageName, Context context, String url, String name) {

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The fallback title is the text after the last slash: a URL ending in /pkg/app.apk gives
        // app.apk, while a URL ending in a slash, or with none, gives an empty name.
        int lastIndexOf = url.lastIndexOf("/");
        String apkName = "";
        if (lastIndexOf != -1 && lastIndexOf + 1 < url.length()) {
            apkName = url.substring(lastIndexOf + 1);
        }
        String displayName = !TextUtils.isEmpty(name) ? name : apkName;

        Notification notify = new Notification(R.drawable.ic_launcher, "正在下载",
                System.currentTimeMillis());
        // The ongoing flag keeps the user from swiping the notification away, so it goes only
        // through cancel on success or in cancelDownload.
        notify.flags = Notification.FLAG_ONGOING_EVENT;

        int layoutId;
        // Either layout may be used, so both must contain tv_name, tv_progress, progressbar and
        // tv_cancel.
        if (NotificationColorHelper.isTextColorDark(context)) {
            layoutId = R.layout.download_notification_dark_layout;
        } else {
            layoutId = R.layout.download_notification_layout;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
        remoteViews.setTextViewText(R.id.tv_name, displayName);
        // Tapping cancel starts NotificationClickService with action "cancel" and the URL under
        // "apkUrl".
        Intent deleteIntent = new Intent();
        deleteIntent.putExtra("apkUrl", url);
        deleteIntent.setClass(context, NotificationClickService.class);
        deleteIntent.setAction("cancel");

        // Intents that differ only in extras count as the same PendingIntent, so a unique request
        // code keeps each cancel button tied to its own URL instead of FLAG_UPDATE_CURRENT
        // replacing an earlier one's extras.
        requestCounter++;
        PendingIntent pendingIntent = PendingIntent.getService(context.getApplicationContext(),
                requestCounter, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.tv_cancel, pendingIntent);
        notify.contentView = remoteViews;
        // Posted under the current id; the same id is then stored for the URL, and only after that
        // does the counter advance.
        notificationManager.notify(nextNotificationId, notify);

        notificationIds.put(url, nextNotificationId);
        notifications.put(url, notify);

        nextNotificationId++;
    }

    /**
     * Opens the system installer with the APK MIME type; NEW_TASK allows starting from a
     * non-Activity context, and any exception is printed, not thrown, so the success path
     * continues either way.
     */
    private void installApk(File file, Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String type = "application/vnd.android.package-archive";
            intent.setDataAndType(Uri.fromFile(file), type);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first tag per package name: an empty name is skipped, and a later tag for a name
     * already cached does not replace it.
     */
    private void cacheAdTag(String packageName, Object adTag) {
        if (!TextUtils.isEmpty(packageName) && !adCache.containsKey(packageName)) {
            adCache.put(packageName, adTag);
        }
    }

    /**
     * Optional callbacks for downloadApk: onProgress gets 0 to 100, onSuccess fires after the
     * installer is opened, and onFailure fires after the failure is shown.
     */
    public interface NotifyListener {
        void onSuccess();

        void onProgress(int progress);

        void onFailure();
    }

}

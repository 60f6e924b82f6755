/*
 * Downloads an APK to external storage and passes progress and the result to a DownloadCallback,
 * with no notification. activeUrls blocks a second request for a URL until that URL succeeds,
 * fails or is cancelled. Only the latest download's handler and URL are kept, so cancelDownload
 * acts on the most recently started request.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import android.os.Environment;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.cyralin.common.utils.AppInfo;

import java.io.File;
import java.util.HashMap;

public class ApkDownloader {

    private static ApkDownloader instance;

    /**
     * URL to a sequence number taken from counter; only the keys are read, to refuse duplicates.
     */
    private HashMap<String, Integer> activeUrls = new HashMap<>();

    /**
     * Handler of the most recently started download, replaced on each downloadApk call and read by
     * cancelDownload together with handlerUrl.
     */
    private HttpHandler handler;

    private String handlerUrl;

    private int counter = 0;

    private ApkDownloader() {
    }

    public static ApkDownloader getInstance() {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader();
                }
            }
        }
        return instance;
    }

    public void download(String apkUrl, DownloadCallback callback) {
        downloadApk(apkUrl, callback);
    }

    public void downloadApk(final String url, final DownloadCallback
            callback) {
        // The guards return silently, without calling the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        if (activeUrls.containsKey(url)) { // 已在下载列表中，直接返回
            return;
        }

        // Marked active before the request starts, so an immediate repeat call for the same URL
        // returns early.
        activeUrls.put(url, counter);
        counter++;

        String saveFileName = AppInfo.toFileName(url) + ".apk";
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + saveFileName;

        HttpUtils httpUtils = new HttpUtils();
        //设置超时时间
        httpUtils.configTimeout(30000);
        httpUtils.configSoTimeout(30000);

        handlerUrl = url;
        // Unlike ApkDownloadNotifier, the first flag is true, which in xUtils resumes a partially
        // downloaded file at path.
        handler = httpUtils.download(url, path, true, false, new
                RequestCallBack<File>() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                        // Percent as in 512 of 2048 bytes giving 25, with the product taken in
                        // long before the int cast.
                        int percent = (int) (current * 100 / total);

                        if (callback != null) {
                            callback.onProgress(percent);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        // Clearing the URL before the callback runs lets the callback start a new
                        // download of the same URL.
                        activeUrls.remove(url);

                        if (callback != null) {
                            callback.onSuccess(responseInfo.result);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        exception.printStackTrace();
                        // A failure also frees the URL so a retry is accepted; the xUtils message
                        // is passed on as it is.
                        activeUrls.remove(url);

                        if (callback != null) {
                            callback.onFailure(msg);
                        }
                    }
                });
    }

    /**
     * 取消最近一次下载并清除它的下载记录
     */
    public void cancelDownload() {
        if (handler != null) {
            handler.cancel();
            activeUrls.remove(handlerUrl);
        }
    }

    public interface DownloadCallback {
        void onStart();

        void onSuccess(File file);

        void onFailure(String msg);

        void onProgress(int progress);
    }

}

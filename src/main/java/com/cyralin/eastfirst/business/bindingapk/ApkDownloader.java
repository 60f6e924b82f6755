/*
 * A process-wide singleton that saves an APK from a URL into the external storage root and passes
 * progress to one DownloadListener on the main thread. download sets the downloading flag, builds
 * the target path and hands the URL, file and a d_2 callback to h.a. The overrides of b and c
 * clear the flag, and cancel clears it too. Only the last listener set gets events, and with the
 * listener cleared, the c override installs a non-empty file by itself.
 */
package com.cyralin.eastfirst.business.bindingapk;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import cn.finalteam.a.d_2;
import cn.finalteam.a.h;

import com.cyralin.common.utils.AppInfo;

import java.io.File;

/**
 * apk下载器
 */

public class ApkDownloader {
    private Context context;
    private String apkPath;
    /**
     * Bound to the main looper, so every listener call in the callback overrides runs on the UI
     * thread, whatever thread posts it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private static ApkDownloader instance;
    /**
     * This is a plain field with no lock. download sets it true; cancel and the b and c overrides
     * set it false.
     */
    private boolean downloading;

    private ApkDownloader(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates the one instance and keeps the application context, so no Activity is held.
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static ApkDownloader getInstance(Context context) {
        if (instance == null) {
            synchronized (ApkDownloader.class) {
                if (instance == null) {
                    instance = new ApkDownloader(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * This one slot is read when each posted runnable runs, not when it is posted. A listener
     * swapped in between still gets the event.
     */
    private DownloadListener listener;

    public void download(String downloadUrl) {
        downloading = true;
        // h.a is called with the URL alone before the new request starts, the same call that
        // cancel makes.
        h.a(downloadUrl);
        String fileNameFromUrl = AppInfo.getFileNameFromUrl(downloadUrl);
        String apkName = fileNameFromUrl + ".apk";
        // For example, if getFileNameFromUrl returns "news", the target is <external storage
        // root>/news.apk. The same URL always maps to the same path.
        apkPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + apkName;

        File apkFile = new File(apkPath);
        d_2 callback = new d_2() {
            @Override
            public void a() {
                super.a();

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
            }

            @Override
            public void a(final int progress, final long networkSpeed) {
                super.a(progress, networkSpeed);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onProgress(progress, networkSpeed);
                        }
                    }
                });
            }


            @Override
            public void b() {
                super.b();
                downloading = false;

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download leaves at most a partial file: report the error.
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                });

            }

            @Override
            public void c() {
                super.c();
                downloading = false;

                // Rebuilds the File from the apkPath field as it stands at that moment, not from
                // the local apkFile. A later download call would already have changed apkPath.
                final File apkFile = new File(apkPath);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(apkFile);
                        } else if (apkFile.exists() && apkFile.length() > 0) {
                            AppInfo.installApk(context, apkFile.getAbsolutePath());
                        }
                    }
                });

            }
        };

        h.a(downloadUrl, apkFile, callback);
    }

    /**
     * Clears the flag at once and sends the listener no event, so the screen updates its own
     * label.
     */
    public void cancel(String downloadUrl) {
        downloading = false;
        h.a(downloadUrl);
    }

    public interface DownloadListener {
        void onStart();

        void onProgress(int progress, long networkSpeed);

        void onComplete(File apkFile);

        void onError();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isDownloading() {
        return downloading;
    }
}

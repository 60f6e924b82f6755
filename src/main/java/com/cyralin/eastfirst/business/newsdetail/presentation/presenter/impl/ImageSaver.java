/*
 * Saves a picture from a URL into a "fasteastnews" folder under the public Pictures directory. The
 * fetch and the write run on a new thread through the shared OkHttp client. The result is then
 * posted to the main thread. There, a success sends a media-scanner broadcast and a toast naming
 * the folder, and a failure shows the failure toast. download returns null for every failure,
 * which is the only signal save checks.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Saves an album picture into the pictures folder (shown in the gallery) and tells the user.
 */
public class ImageSaver {

    /**
     * The application context is kept, so a saver held longer than its screen does not hold the
     * activity.
     */
    private final Context context;

    public ImageSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    public void save(final String imageUrl) {
        // A null or empty URL fails at once, without starting a thread.
        if (imageUrl == null || imageUrl.length() == 0) {
            AppUtils.showToast("保存失败");
            return;
        }
        // OkHttp's execute blocks, and Android forbids network calls on the main thread, so the
        // fetch and the disk write run here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File file = download(imageUrl);
                // Toasts and the broadcast are posted to the main thread.
                AppUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null) {
                            // The scan broadcast asks the media scanner to index the new file, so
                            // gallery apps can list it.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                            AppUtils.showToast("图片已保存到" + file.getParent());
                        } else {
                            AppUtils.showToast("保存失败");
                        }
                    }
                });
            }
        }).start();
    }

    /** The file of the picture, or null when it could not be fetched or written. */
    File download(String imageUrl) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "fasteastnews");
        // The file name comes from the URL through AppInfo.toFileName, with ".jpg" added whatever
        // the picture's real format is.
        File file = new File(dir, AppInfo.toFileName(imageUrl) + ".jpg");
        Request request = new Request.Builder().url(imageUrl).build();
        // try-with-resources closes the response on every path, including the early return.
        try (Response response = ApiServiceFactory.getOkHttpClient().newCall(request).execute()) {
            // Returns null for a response outside the 2xx range, for a missing body, or when the
            // folder neither exists nor can be created. The folder is created only after a
            // successful response.
            if (!response.isSuccessful() || response.body() == null || (!dir.exists() && !dir.mkdirs())) {
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks; read returns -1 at the end of the stream.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            // Any network or I/O exception, including one while writing, is reported as null.
            return null;
        }
    }
}

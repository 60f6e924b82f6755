// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves (and which is built on the
// Apache HTTP client that current Android lacks). Downloads a url to a file on a background
// thread through the app's OkHttp client (so it follows the app's backend setting), resuming a
// partial file when asked, and reports start, progress, success and failure on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private int connectTimeout = 15000;
    private int readTimeout = 15000;

    public HttpUtils configTimeout(int millis) {
        connectTimeout = millis;
        return this;
    }

    /** How many downloads run at once; the downloads here share one pool, so this is kept only. */
    public HttpUtils configRequestThreadPoolSize(int size) {
        return this;
    }

    public HttpUtils configSoTimeout(int millis) {
        readTimeout = millis;
        return this;
    }

    /**
     * Downloads url to the file target. With autoResume an existing part of the file is kept and
     * only the rest is fetched; autoRename (naming the file after the server's name) is not done.
     */
    public HttpHandler<File> download(final String url, final String target, final boolean autoResume,
                                      boolean autoRename, final RequestCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>();
        post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = fetch(url, new File(target), autoResume, handler, callBack);
                    final ResponseInfo<File> info = new ResponseInfo<File>(file);
                    if (!handler.isCancelled()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(info);
                            }
                        });
                    }
                } catch (final HttpException e) {
                    if (handler.isCancelled()) {
                        return; // a cancelled download reports nothing more
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
        return handler;
    }

    private File fetch(String url, File file, boolean autoResume, HttpHandler<File> handler,
                       final RequestCallBack<File> callBack) throws HttpException {
        OkHttpClient client = ApiServiceFactory.getOkHttpClient().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        long done = autoResume && file.exists() ? file.length() : 0;
        Request.Builder request = new Request.Builder().url(url);
        if (done > 0) {
            request.header("Range", "bytes=" + done + "-");
        }
        Response response = null;
        try {
            response = client.newCall(request.build()).execute();
            if (!response.isSuccessful()) {
                throw new HttpException(response.code(), "HTTP " + response.code(), null);
            }
            if (response.code() != 206) {
                done = 0; // the server sent the whole file
            }
            long length = response.body().contentLength();
            final long total = length < 0 ? -1 : length + done;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (handler.isCancelled()) {
                        throw new HttpException(0, "cancelled", null);
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (percent != lastPercent || total <= 0) {
                        lastPercent = percent;
                        final long current = done;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onLoading(total, current, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            return file;
        } catch (HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpException(0, String.valueOf(e.getMessage()), e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    private static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}

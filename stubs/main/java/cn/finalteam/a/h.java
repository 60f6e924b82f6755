// Stand-in for OkHttpFinal's HttpRequest (served by no registry; the callers name it
// cn.finalteam.a.h): downloads a url to a file on a background thread through the app's OkHttp
// client (so it follows the app's backend setting), and reports to a d_2 on the main thread.
package cn.finalteam.a;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class h {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, Call> RUNNING = new ConcurrentHashMap<String, Call>();

    /** Downloads url into target. */
    public static void a(final String url, final File target, final d_2 callback) {
        final Call call = ApiServiceFactory.getOkHttpClient().newCall(new Request.Builder().url(url).build());
        RUNNING.put(url, call);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = fetch(call, target, callback);
                } catch (Exception e) {
                    ok = false;
                } finally {
                    RUNNING.remove(url);
                }
                final boolean success = ok;
                if (call.isCanceled()) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.c();
                        } else {
                            callback.b();
                        }
                    }
                });
            }
        }, "download").start();
    }

    /** Cancels the running download of url, if any. */
    public static void a(String url) {
        Call call = RUNNING.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    private static boolean fetch(Call call, File target, final d_2 callback) throws Exception {
        Response response = call.execute();
        try {
            if (!response.isSuccessful()) {
                return false;
            }
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long total = response.body().contentLength();
            long start = SystemClock.elapsedRealtime();
            InputStream in = response.body().byteStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - start);
                        final long speed = done * 1000 / elapsed;
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.a(percent, speed);
                            }
                        });
                    }
                }
            } finally {
                out.close();
            }
            return true;
        } finally {
            response.close();
        }
    }
}

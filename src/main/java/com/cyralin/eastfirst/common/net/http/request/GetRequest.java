/*
 * Runs one asynchronous call on the client from ApiServiceFactory and posts the outcome to the
 * main looper, where the ResponseCallback receives either deliver with the body or fail with a
 * code. Subclasses override buildRequest to change the method and body, and execute sends whatever
 * it returns.
 */
package com.cyralin.eastfirst.common.net.http.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches an address on the app's client and hands the body to a ResponseCallback on the main
 * thread. A transport failure is code -1, an HTTP failure its status code.
 */
public class GetRequest {

    protected Context context;
    protected String url;

    public GetRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    protected Request buildRequest() {
        return new Request.Builder().url(url).build();
    }

    public void execute(final ResponseCallback callback) {
        // A new Handler is made on each execute so the network thread can hand the result back to
        // the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        ApiServiceFactory.getOkHttpClient().newCall(buildRequest()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                post(handler, callback, null, -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the network thread, and a missing body becomes null, which
                // makes the call count as a failure.
                String body = response.body() != null ? response.body().string() : null;
                // An unsuccessful status passes a null body, so a 404 reaches fail(404) even when
                // the server sent text.
                post(handler, callback, response.isSuccessful() ? body : null, response.code());
            }
        });
    }

    private static void post(Handler handler, final ResponseCallback callback, final String body, final int code) {
        // With a null callback the result is dropped, but the call itself still runs.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty body string is still delivered, because only null falls through to
                // fail.
                if (body != null) {
                    callback.deliver(body);
                } else {
                    callback.fail(code);
                }
            }
        });
    }
}

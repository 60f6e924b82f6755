package com.cyralin.eastfirst.common.net.http.request;

import android.content.Context;

import com.cyralin.eastfirst.common.net.http.HttpCallback;

/**
 * Gets the body of a GetRequest or PostRequest on the main thread, then tells the HttpCallback
 * it was built with.
 */
public abstract class ResponseCallback {

    protected Context context;
    private HttpCallback httpCallback;

    public ResponseCallback(Context context) {
        this(context, null);
    }

    public ResponseCallback(Context context, HttpCallback httpCallback) {
        this.context = context;
        this.httpCallback = httpCallback;
    }

    public abstract void onSuccess(String response);

    public void onFailure(int code) {
    }

    void deliver(String response) {
        onSuccess(response);
        if (httpCallback != null) {
            httpCallback.onSuccess(response);
        }
    }

    void fail(int code) {
        onFailure(code);
        if (httpCallback != null) {
            httpCallback.onFailure(code);
        }
    }
}

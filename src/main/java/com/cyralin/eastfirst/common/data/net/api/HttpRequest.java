package com.cyralin.eastfirst.common.data.net.api;

import android.util.Log;

import rx.Subscriber;

/**
 * The default receiver of a fire-and-forget report: it only logs the answer under its tag.
 */
public class HttpRequest extends Subscriber<String> {

    private String tag;

    public HttpRequest() {
        this("report");
    }

    public HttpRequest(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Log.d("HttpRequest", tag + " failed: " + e);
    }

    @Override
    public void onNext(String s) {
        Log.d("HttpRequest", tag + ": " + s);
        if ("install".equals(tag)) {
            // The install (or upgrade) log reached the server: this version is reported.
            android.content.Context context = com.cyralin.eastfirst.BaseApplication.getContext();
            com.cyralin.common.utils.prefs.PreferenceUtils.putBoolean(context, "install_app", false);
            com.cyralin.common.utils.prefs.PreferenceUtils.putString(context, "app_ver",
                    com.cyralin.eastfirst.config.AppStrings.appVer);
        }
    }
}

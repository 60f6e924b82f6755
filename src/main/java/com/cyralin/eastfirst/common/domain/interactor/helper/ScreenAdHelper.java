/*
 * Keeps screen ad settings cached on disk and refreshes them from ApiUrls.startTtggUrl. A request
 * fetches the settings, saves them with the current time and reloads them into the singleton. When
 * show_adv is true, it then downloads the HTML at the returned url into screenad.html.
 * isRequesting blocks overlapping requests; it is cleared when the chain ends early, when the HTML
 * arrives or when the dialog callback is cancelled. needsAdRefresh allows a request when nothing
 * is cached, or when a shown ad's settings are at least a day old.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.utils.file.FileUtils;
import com.cyralin.eastfirst.common.net.http.HttpCallback;
import com.cyralin.eastfirst.common.net.http.request.DialogHttpCallback;
import com.cyralin.eastfirst.common.net.http.request.GetRequest;
import com.cyralin.eastfirst.common.net.http.request.ResponseCallback;
import com.cyralin.eastfirst.common.domain.model.ScreenAdInfo;
import com.cyralin.eastfirst.config.ApiUrls;

import org.json.JSONObject;

public class ScreenAdHelper {

    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * Activity alive.
     */
    private static ScreenAdHelper instance;
    private Context context;
    private ScreenAdInfo screenAdInfo;
    private boolean isRequesting = false;

    private ScreenAdHelper(Context context) {
        this.context = context;
        // Loads whatever settings were cached earlier; the result is null when nothing is stored.
        screenAdInfo = (ScreenAdInfo) FileUtils.readObject(context, "type_open_app", "data", "ad");
    }

    public static ScreenAdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenAdHelper(context.getApplicationContext());
        }
        return instance;
    }

    public boolean hasScreenAd() {
        return screenAdInfo != null && screenAdInfo.isShow_adv();
    }

    public void requestScreenAd() {
        if (!isRequesting) {
            isRequesting = true;
            GetRequest httpRequest = new GetRequest(context.getApplicationContext(), ApiUrls.startTtggUrl);
            httpRequest.execute(new ScreenAdInfoCallback(context.getApplicationContext(),
                    new ScreenAdDialogCallback(context, null)));
        }

    }

    public void maybeRequestScreenAd(boolean isLatestVersion) {
        // For the latest version a request is always attempted, still subject to isRequesting
        // inside requestScreenAd; otherwise it runs only when needsAdRefresh agrees.
        if (isLatestVersion) {
            requestScreenAd();
        } else {
            if (needsAdRefresh() && !isRequesting) {
                requestScreenAd();
            }
        }
    }

    /**
     * Re-reads the cached settings into the field and returns true when nothing is cached.
     */
    public boolean refreshAdInfo() {
        screenAdInfo = (ScreenAdInfo) FileUtils.readObject(context, "type_open_app", "data", "ad");
        Log.e("tag", "scadINfo==>" + screenAdInfo);
        if (screenAdInfo == null) {
            return true;
        }
        return false;
    }

    private boolean needsAdRefresh() {
        // Starts as true so that, when nothing is cached even after a re-read, a request is made.
        boolean refresh = true;
        // Re-read the cached info when none is loaded; request if there still is none.
        if (screenAdInfo != null || !refreshAdInfo()) {
            long now = System.currentTimeMillis();
            long lastRefreshTime = screenAdInfo.getDownload_time();
            // refreshAdInfo runs only when nothing was loaded. Example: with the stored time T and
            // show_adv true, the result is false at T plus 10 hours and true at T plus 25 hours,
            // the window being 86,400,000 ms; with show_adv false it is always false.
            if (!screenAdInfo.isShow_adv()) {
                refresh = false;
            } else if (now < lastRefreshTime + 1000 * 60 * 60 * 24) {
                refresh = false;
            }
        }
        return refresh;
    }

    public void fetchScreenAdHtml(String url) {
        GetRequest httpRequest = new GetRequest(context, url);
        ScreenAdHtmlCallback callback = new ScreenAdHtmlCallback(context);
        httpRequest.execute(callback);
    }

    class ScreenAdInfoCallback extends ResponseCallback {

        public ScreenAdInfoCallback(Context context, HttpCallback httpCallback) {
            super(context, httpCallback);
        }

        @Override
        public void onSuccess(String adJsonInfo) {
            try {
                Log.e("tag", adJsonInfo);
                // Each key is read with a getter that throws when the key is missing or has the
                // wrong type, and the catch then clears isRequesting.
                if (!TextUtils.isEmpty(adJsonInfo)) {
                    JSONObject adInfoJObject = new JSONObject(adJsonInfo);
                    long delayDay = adInfoJObject.getLong("delay_day");
                    long interval = adInfoJObject.getLong("interval");
                    boolean status = adInfoJObject.getBoolean("status");
                    boolean show_adv = adInfoJObject.getBoolean("show_adv");
                    String url = adInfoJObject.getString("url");
                    long current_time = System.currentTimeMillis();
                    // Stored with the current time, which needsAdRefresh later compares against
                    // the one-day window.
                    ScreenAdInfo screenAdInfo = new ScreenAdInfo(status, delayDay,
                            show_adv, interval, url, current_time);
                    FileUtils.saveObject(ScreenAdHelper.this.context, "data", "ad", screenAdInfo);
                    ScreenAdHelper screenAdHelper = ScreenAdHelper.getInstance(ScreenAdHelper.this.context);
                    // Reloads the just-saved settings into the singleton so hasScreenAd reflects
                    // them.
                    screenAdHelper.refreshAdInfo();
                    if (show_adv) {
                        // isRequesting stays set until ScreenAdHtmlCallback receives the HTML.
                        screenAdHelper.fetchScreenAdHtml(url);
                    } else {
                        ScreenAdHelper.this.isRequesting = false;
                    }

                } else {
                    ScreenAdHelper.this.isRequesting = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                ScreenAdHelper.this.isRequesting = false;
            }
        }
    }

    class ScreenAdHtmlCallback extends ResponseCallback {

        public ScreenAdHtmlCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(String htmlString) {
            // Cleared before writing so that an exception while writing cannot leave requests
            // blocked; an empty body is not written.
            ScreenAdHelper.this.isRequesting = false;
            try {
                if (!TextUtils.isEmpty(htmlString)) {
                    FileUtils.writeFile(ScreenAdHelper.this.context, "screenad.html", htmlString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    class ScreenAdDialogCallback extends DialogHttpCallback {

        public ScreenAdDialogCallback(Context context, Dialog protectDialog) {
            super(context, protectDialog);
        }

        @Override
        public boolean onDialogCancel() {
            // Cancelling ends the request chain, so the flag is cleared here and true is returned.
            ScreenAdHelper.this.isRequesting = false;
            return true;
        }
    }
}

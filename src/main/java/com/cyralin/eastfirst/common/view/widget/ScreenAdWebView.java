/*
 * Loads a locally saved HTML page and reports back through one optional callback: whether the load
 * finished without errors, and when a link was followed. showAD starts each load and clears the
 * error flag. The client's onReceivedError sets the flag, and onPageFinished reads it, so the
 * reported success covers the errors seen since the last showAD. Without a callback, pages still
 * load and links still open outside.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * Shows the screen ad page saved by ScreenAdHelper (files/screenad.html). A tap on a link in it is
 * the ad click: the address opens outside the app.
 */
public class ScreenAdWebView extends WebView {

    public interface ScreenAdWebViewDispose {
        void onPageFinished(WebView view, String url, boolean isSuccess);

        void onAdClicked();
    }

    private ScreenAdWebViewDispose dispose;
    private boolean loadFailed;

    public ScreenAdWebView(Context context) {
        super(context);
        init();
    }

    public ScreenAdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Any error the client reports for any request of the page marks the whole load as
                // failed until the next showAD.
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (dispose != null) {
                    dispose.onPageFinished(view, url, !loadFailed);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (dispose != null) {
                    dispose.onAdClicked();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // The new-task flag lets startActivity run from a context that is not an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                // Returning true keeps the web view on the ad page instead of following the link
                // inside it.
                return true;
            }
        });
    }

    public void setOnPageFinishedDispose(ScreenAdWebViewDispose dispose) {
        this.dispose = dispose;
    }

    public void showAD() {
        loadFailed = false;
        File page = new File(getContext().getFilesDir(), "screenad.html");
        loadUrl(Uri.fromFile(page).toString());
    }
}

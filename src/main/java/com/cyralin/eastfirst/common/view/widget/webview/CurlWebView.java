package com.cyralin.eastfirst.common.view.widget.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's WebView with its usual settings.
 */
public class CurlWebView extends WebView {

    public CurlWebView(Context context) {
        super(context);
    }

    public CurlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * JavaScript on, pages fit the width and zoom with pinch gestures.
     */
    public void defaultSettings() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }
}

/*
 * One static call sets up the given CurlWebView and starts loading. A chrome client drives the
 * progress bar, and a view client keeps http and https links in the view and hands any other link
 * to the system as a browsable ACTION_VIEW intent. onPageStarted and onReceivedError swap the web
 * view and errorView so only one of them shows. Both clients are set before loadUrl so the first
 * page's events reach them.
 */
package com.cyralin.eastfirst.business.ad.web;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;

/**
 * Loads an ad landing page: progress in the bar, the error view when the page fails, http(s) links
 * in the page, other schemes handed to the app that opens them.
 */
public class AdWebLoader {

    public static void load(CurlWebView webView, final ProgressBar progressBar, final LinearLayout errorView,
                            final Activity activity, String url) {
        webView.defaultSettings();
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Below 100 the bar shows and moves; at 100 it hides and resets to 0, so the next
                // load starts from an empty bar.
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                // The check is on the literal lowercase prefix; returning false lets the WebView
                // load the link itself.
                if (link.startsWith("http:") || link.startsWith("https:")) {
                    return false;
                }
                try {
                    // Any other scheme, e.g. a tel: link, goes to whichever app handles it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True in both outcomes, so the WebView never tries to load a non-http link
                // itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String link, Bitmap favicon) {
                super.onPageStarted(view, link, favicon);
                // A new load hides the error view left by an earlier failure.
                errorView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The page stays hidden behind errorView until the next onPageStarted.
                errorView.setVisibility(View.VISIBLE);
                view.setVisibility(View.GONE);
            }
        });
        webView.loadUrl(url);
    }
}

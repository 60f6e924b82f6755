/*
 * Shows the news item from the "topNewsInfo" extra in a CurlWebView under a TitleBar. Navigation
 * stays inside the view, and a progress bar follows loading. The title bar's back button and the
 * back key both go through goBack. goBack steps back in the page history and finishes the activity
 * only when no history is left. The WebView is destroyed before the activity. The subclass that
 * turns hardware acceleration off shares all of this.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.fasteastnews.R;

/**
 * Article page (hardware accelerated): the page of the item given as "topNewsInfo" in a WebView,
 * under a title bar whose back button goes back in the page history, then closes.
 */
public class NewsDetailHardwareActivity extends BaseActivity {

    /**
     * protected so that the subclass and goBack can use the same view.
     */
    protected CurlWebView webView;
    protected TopNewsInfo topNewsInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The extra may be missing. The title and the load are then skipped, and the page stays
        // blank.
        topNewsInfo = (TopNewsInfo) getIntent().getSerializableExtra("topNewsInfo");
        TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showBottomDivider(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                goBack();
            }
        });
        if (topNewsInfo != null && topNewsInfo.getTopic() != null) {
            titleBar.setTitelText(topNewsInfo.getTopic());
        }
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (CurlWebView) findViewById(R.id.curlWebView);
        // DOM storage is set after defaultSettings, so this setting holds whatever defaultSettings
        // chose.
        webView.defaultSettings();
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient makes link taps load inside this WebView instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while progress is below 100 and hides at 100; for example, 40
                // shows it at 40 percent.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                progressBar.setProgress(newProgress);
            }
        });
        if (topNewsInfo != null && topNewsInfo.getUrl() != null) {
            webView.loadUrl(topNewsInfo.getUrl());
        }
    }

    protected void goBack() {
        // If there is page history, back steps back within the page. Otherwise the activity
        // closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true keeps Activity's own back handling on key up from closing the screen
        // while page history remains. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy. The null check covers a create that
        // ended before the view was found.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}

/*
 * Shows a web page whose address arrives in the "url" intent extra, with a title bar, a load
 * progress bar and, for "from_dsp" launches, a share button. The intent is read before any view is
 * built: an optional object handed over through ObjectCache is either a ShareAdInfo that feeds the
 * share dialog or a DspAdTag that travels with started downloads. Non-web links leave the page
 * through VIEW intents, while http and https links load in place. Back first walks the page
 * history, then finishes and stores the finish time in preferences. A back press within 3 seconds
 * of the last stored finish shows a blocking progress dialog, and the finish runs 2 seconds later
 * through the handler.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.business.newsdetail.domain.model.NewsDetailReporter;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.share.view.dialog.ShareChannel;
import com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloadNotifier;
import com.cyralin.eastfirst.common.domain.interactor.helper.ObjectCache;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.ShareAdInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.NetworkUtil;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * WebView
 */
public class WebViewActivity extends BaseActivity {
    private TitleBar titleBar;
    private CurlWebView webView;
    private ProgressBar progressBar;
    /**
     * Set only from the "url" extra. Both the initial load and the shared link are built on it.
     */
    private String url;
    /**
     * Only the exact value "from_dsp" makes the share button visible; equals on the literal also
     * copes with a null extra.
     */
    private String from;

    /**
     * Taken from ObjectCache under the "extendParamKey" extra. Its runtime type picks its role: a
     * ShareAdInfo is used by share(), and a DspAdTag is passed to ApkDownloadNotifier.
     */
    private Object extendParam;
    private ShareDialog shareDialog;
    private ShareAdInfo shareAdInfo;
    private WProgressDialog progressDialog;
    /**
     * Set once a delayed finish is scheduled. From then on handleBackPress ignores every press, so
     * no second dialog or second message is queued.
     */
    private boolean finishing;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * delayed finish runs on the UI thread. Only what == 1 is acted on.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finishActivity();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, or the layout would inflate with the
        // manifest theme instead of the day or night style.
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.webViewActivity_night);
        } else {
            setTheme(R.style.webViewActivity_day);
        }
        setContentView(R.layout.activity_webview);
        // Must run before initWebView: initTitleBar reads from, and the load uses url.
        readExtras();
        initWebView();
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra("url");
            from = intent.getStringExtra("from");
            String extendParamKey = intent.getStringExtra("extendParamKey");
            // The entry is read and then removed straight away, so each key hands its object over
            // only once.
            if (!TextUtils.isEmpty(extendParamKey)) {
                extendParam = ObjectCache.getInstance(context).get(extendParamKey);
                ObjectCache.getInstance(context).remove(extendParamKey);
            }

            // Fills the share texts from the attached news item. The topic becomes both subtitle
            // and content. The image is the first lbimg entry, falling back to the first miniimg
            // entry, and stays unchanged when both lists are null or empty.
            if (null != extendParam && extendParam instanceof ShareAdInfo) {
                shareAdInfo = (ShareAdInfo) extendParam;
                TopNewsInfo topNewsInfo = shareAdInfo.getInfo();
                if (null != topNewsInfo) {
                    shareAdInfo.setmShareSubTitle(topNewsInfo.getTopic());
                    shareAdInfo.setmShareContent(topNewsInfo.getTopic());
                    List<Image> lbimgs = topNewsInfo.getLbimg();
                    List<Image> miniimgs = topNewsInfo.getMiniimg();
                    if (null != lbimgs && lbimgs.size() > 0) {
                        shareAdInfo.setmShareImageUrl(lbimgs.get(0).getSrc());
                    } else if (null != miniimgs && miniimgs.size() > 0) {
                        shareAdInfo.setmShareImageUrl(miniimgs.get(0).getSrc());
                    }
                }
            }
        }
    }

    private void initWebView() {
        initTitleBar();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (CurlWebView) findViewById(R.id.curlWebView);
        webView.defaultSettings();
        // LOAD_NO_CACHE makes each load fetch from the network instead of the HTTP cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);// 开启本地DOM存储
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.setDownloadListener(new DownloadHandler());
        // With no connection nothing is loaded, only a toast is shown, and nothing here retries
        // later.
        if (NetworkUtil.isAnyNetworkConnected(this)) {
            webView.loadUrl(url);
        } else {
            AppUtils.showToast(getResources().getString(R.string.load_network_error_no_refresh));
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showBottomDivider(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                handleBackPress();
            }
        });
        if ("from_dsp".equals(from)) {
            titleBar.showRightImgBtn(true);
        } else {
            titleBar.showRightImgBtn(false);
        }
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                //广告内分享
                ClickLogHelper.logClick("234", null);
                share();
            }
        });
        titleBar.setRightImgBtn(R.drawable.dsp_share_botton_day);
    }

    //跳转到WebViewActivity的分享
    private void share() {
        // Without a ShareAdInfo from the intent, tapping share does nothing.
        if (null != shareAdInfo) {
            String shareTitle = this.getResources().getString(R.string.app_name);
            String shareContent = shareAdInfo.getmShareSubTitle();
            String defaultContext = this.getResources().getString(R.string.ad_share_context);
            // The title starts as the app name but is replaced by the subtitle whenever the
            // ad_share_context string is non-empty.
            if (!TextUtils.isEmpty(defaultContext)) {
                shareTitle = shareContent;
            }
            String shareParams = new NewsDetailReporter(context).buildShareParams(shareAdInfo.getType());
            // The parameters join the page's own query with "&", or start one with "?".
            String shareurl = url + (url.contains("?") ? "&" : "?") + shareParams;
            String docId = shareAdInfo.getType();
            // The ad type doubles as the document id, but any value containing a dot is passed as
            // null.
            if (!TextUtils.isEmpty(docId) && docId.contains(".")) {
                docId = null;
            }

            // The dialog is built on the first tap and reused afterwards. prepare() is called
            // after the image URL and before the share URL, and that order is kept as is.
            if (null == shareDialog) {
                shareDialog = new ShareDialog(this, "5");
                shareDialog.setShareTitle(shareTitle);
                shareDialog.setShareSubTitle(shareContent);
                shareDialog.setShareContent(defaultContext);
                shareDialog.setShareImageUrl(shareAdInfo.getmShareImageUrl());
                shareDialog.prepare();
                shareDialog.setShareUrl(shareurl);
                shareDialog.setShareFrom(0);
                shareDialog.setDocId(docId);
                shareDialog.setPageUrl(url);
                shareDialog.setShowExtraItems(false);
            }
            shareDialog.showShare(ShareChannel.DEFAULT);
        }
    }

    private void handleBackPress() {
        // Once a delayed finish is pending, further back presses are ignored.
        if (!finishing) {
            if (null != webView && webView.canGoBack()) {
                webView.goBack();
            } else {
                // The stored time is shared by every instance through preferences, so it spans
                // separate openings of this screen. Example: last finish stored at T; a back at
                // T+2500 ms gives 2500 < 3000, so the dialog shows and finish follows 2000 ms
                // later; a back at T+5000 ms finishes at once.
                long lastFinishTime = PreferenceUtils.getLong(AppContext.getInstance().getContext(),
                        "last_ad_webview_finish_time", 0L);
                if (System.currentTimeMillis() - lastFinishTime < 3000) {
                    progressDialog = WProgressDialog.createDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage(getString(R.string.finishing_activity));
                    progressDialog.show();
                    finishing = true;
                    handler.sendEmptyMessageDelayed(1, 2000);
                } else {
                    finishActivity();
                }
            }
        }
    }

    /**
     * The time is written before finish() so the next instance sees it in handleBackPress.
     */
    private void finishActivity() {
        long currentTimeMillis = System.currentTimeMillis();
        PreferenceUtils.putLong(context, "last_ad_webview_finish_time", currentTimeMillis);
        finish();
    }

    private void updateBackButton() {
        // The second left button shows when the page has history or when ActivityStack counts more
        // than two activities.
        int count = ActivityStack.getInstance().getActivityCount();
        if ((null != webView && webView.canGoBack()) || count > 2) {
            titleBar.showLeftSecondBtn(true);
        } else {
            titleBar.showLeftSecondBtn(false);
        }
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself. Only the http and
            // https branch can hand the load back.
            boolean ret = true;
            // WeChat pay links go straight to a VIEW intent and are never loaded in the page.
            if (url.startsWith("weixin://wap/pay?")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);

            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                // For http and https the default WebViewClient decision applies, so the page
                // navigates in place.
                ret = super.shouldOverrideUrlLoading(view, url);

            } else {
                // Any other scheme is offered to outside apps as a browsable VIEW intent in a new
                // task. If starting it throws, nothing happens, and true is still returned so the
                // WebView does not try to load it.
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } catch (Exception e) {
                }
            }
            return ret;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // History can change at both the start and the end of a load, so the back button is
            // refreshed in both callbacks.
            updateBackButton();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            updateBackButton();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The user decides: Continue calls proceed() and Cancel calls cancel(). The error's
            // primary code is formatted into the message.
            if (null != handler && null != error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                builder.setTitle(getString(R.string.ssl_error_title));
                builder.setMessage(String.format(getString(R.string.ssl_error_message),
                        error.getPrimaryError() + ""));
                builder.setPositiveButton(getString(R.string.continue_msg),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.proceed();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };

    /**
     * Every download the page starts goes to ApkDownloadNotifier under this app's package name. A
     * DspAdTag extra is attached only through the four-argument overload.
     */
    private class DownloadHandler implements DownloadListener {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            ApkDownloadNotifier notifier = ApkDownloadNotifier.getInstance(context);
            if (null != extendParam && extendParam instanceof DspAdTag) {
                notifier.download(context, context.getPackageName(), url, extendParam);
            } else {
                notifier.download(context, context.getPackageName(), url);
            }
        }
    }

    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar stays visible below 100. At 100 it is hidden and reset to 0, so the next
            // load starts from empty.
            if (newProgress < 100) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            } else {
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog from the delayed-finish path stays up until the activity is destroyed.
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back is handled on key up. Returning true without calling super keeps the default back
        // handling from finishing the activity right away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackPress();

        } else {
            ret = super.onKeyUp(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Shows an ad's landing page in a web view under a title bar, with a download button bound to the
 * ad entity passed in the launching intent. onCreate applies the day or night theme, reads the
 * intent extras, then builds the views. The download button drives a state machine over
 * AdDownloadManager: launch, install, pause, resume or start a download. The share button is shown
 * only for the from_dsp source and opens a ShareDialog filled from a ShareAdInfo taken out of
 * ObjectCache. Back presses walk the web history first, then close the page, delaying the close
 * when the previous close was under three seconds ago.
 */
package com.cyralin.eastfirst.business.ad.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.AdDownloadManager;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.web.AdWebLoader;
import com.cyralin.eastfirst.business.ad.layout.LargerADShowBtnView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.domain.model.NewsDetailReporter;
import com.cyralin.eastfirst.business.share.view.dialog.ShareChannel;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.common.domain.interactor.helper.ObjectCache;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.ShareAdInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialog;
import com.cyralin.eastfirst.common.view.widget.webview.CurlWebView;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * 视频素材H5展示页面（视频后接广告）
 */

public class VideoDownloadWebViewActivity extends BaseActivity {

    private String url;
    private String from;
    /**
     * Set once a delayed close is scheduled and never cleared; handleBack ignores every later
     * press while it is true, so only one delayed close is queued.
     */
    private boolean finishing;
    /**
     * Message what 1 is the delayed close posted by handleBack; any other code does nothing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    finishActivity();
                    break;
            }
        }
    };
    private WProgressDialog progressDialog;
    private CurlWebView webView;
    private ProgressBar progressBar;
    private TitleBar titleBar;
    private NewsEntity adEntity;
    private TitleInfo titleInfo;
    private LinearLayout rootLayout;
    private AdBinder adBinder;
    /**
     * Object looked up in ObjectCache under the intent's extendParamKey; only a ShareAdInfo
     * instance is used, and it becomes shareAdInfo.
     */
    private Object extendParamObject;
    private LargerADShowBtnView adShowBtn;
    private ShareDialog shareDialog;
    private ShareAdInfo shareAdInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.webViewActivity_night);
        } else {
            setTheme(R.style.webViewActivity_day);
        }
        setContentView(R.layout.activity_video_ad_download_webview);
        // readIntent has to run before initViews, which hands adEntity to the button, loads
        // adEntity's URL and reads the from extra in the title bar.
        readIntent();
        initViews();
        NotifyObservable.getInstance().addObserver(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            from = intent.getStringExtra("from");
            adEntity = (NewsEntity) intent.getSerializableExtra("adNewsEntity");
            titleInfo = (TitleInfo) intent.getSerializableExtra("titleInfo");
            String key = intent.getStringExtra("extendParamKey");
            if (!TextUtils.isEmpty(key)) {
                // The entry is read once, and then remove is called with the same key.
                extendParamObject = ObjectCache.getInstance(context).get(key);
                ObjectCache.getInstance(context).remove(key);

            }
            if (extendParamObject != null) {
                if (extendParamObject instanceof ShareAdInfo) {
                    shareAdInfo = (ShareAdInfo) extendParamObject;
                    TopNewsInfo topnews = shareAdInfo.getInfo();
                    if (topnews != null) {
                        // Both the share sub-title and the share content text are set to the news
                        // topic.
                        shareAdInfo.setmShareSubTitle(topnews.getTopic());
                        shareAdInfo.setmShareContent(topnews.getTopic());
                        List<Image> lbimg = topnews.getLbimg();
                        List<Image> miniimg = topnews.getMiniimg();
                        // The first large image wins and the first mini image is the fallback;
                        // with both lists null or empty the share image URL is left as it was.
                        if (lbimg != null && lbimg.size() > 0) {
                            shareAdInfo.setmShareImageUrl(lbimg.get(0).getSrc());
                        } else if (miniimg != null && miniimg.size() > 0) {
                            shareAdInfo.setmShareImageUrl(miniimg.get(0).getSrc());
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化
     */
    private void initViews() {
        initTitleBar();
        adShowBtn = (LargerADShowBtnView) findViewById(R.id.ad_show_btn);
        adShowBtn.setAdEntity(adEntity);
        adShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAdClick();
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        webView = (CurlWebView) findViewById(R.id.curlWebView);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        LinearLayout errorLayout = (LinearLayout) findViewById(R.id.ll_fail_laoding);
        // The web view loads the ad entity's own URL, not the url extra, which is used only when
        // sharing.
        AdWebLoader.load(webView, progressBar, errorLayout, this, adEntity.getUrl());
        // adBinder wraps the root layout; its ad params go with the click report in handleAdClick.
        adBinder = new AdBinder(rootLayout);
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showBottomDivider(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                handleBack();
            }
        });
        // Only the from_dsp source shows the share icon; the click listener below is set either
        // way.
        if ("from_dsp".equals(from)) {
            titleBar.showRightImgBtn(true);
        } else {
            titleBar.showRightImgBtn(false);
        }
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                shareContent();
            }
        });
        if (BaseApplication.mIsNightModeB) {
            titleBar.setRightImgBtn(R.drawable.dsp_share_botton_day);
        } else {
            titleBar.setRightImgBtn(R.drawable.dsp_share_botton_day);
        }
    }

    /**
     * 下载态点击事件（去安装/打开）
     */
    private void handleAdClick() {
        if (adEntity != null) {
            // Non-download ads are ignored; because && short-circuits, the throttle is checked
            // only for download ads, and a throttled tap does nothing.
            if ("1".equals(adEntity.getIsdownload()) && ClickThrottle.canClick()) {
                Context context = AppUtils.getContext();
                boolean isDownloaded = AdDownloadManager.getInstance(context).isApkDownloaded(adEntity);
                // Button states set below: 5 after launching an installed app, 4 after starting an
                // install, 3 after pausing a running download, 2 whenever a download is started or
                // resumed.
                if (isDownloaded) {
                    boolean isInstalled = AppInfo.isAppInstalled(context, adEntity.getPackagename());
                    if (isInstalled) {
                        AdDownloadManager.launchApp(adEntity.getPackagename(), context);
                        adShowBtn.setState(5);
                    } else {
                        AdDownloadManager.getInstance(context).installApk(adEntity, context);
                        adShowBtn.setState(4);
                    }
                } else {
                    // 是否有下载（downloading）的临时文件
                    if (AdDownloadManager.getInstance(context).hasTempFile(adEntity)) {
                        // 下载中点击
                        boolean isDownloading = AdDownloadManager.getInstance(context).isDownloading(adEntity);
                        // A temp file with a running download means this tap pauses it by
                        // cancelling the download.
                        if (isDownloading) {
                            AdDownloadManager.getInstance(context).cancelDownload(adEntity);
                            adShowBtn.setState(3);
                        } else {
                            // 暂停点击
                            boolean isPaused = AdDownloadManager.getInstance(context).isCancelled(adEntity);
                            if (isPaused) {
                                AdDownloadManager.getInstance(context).queueDownload(adEntity);
                                adShowBtn.setState(2);
                            } else {
                                // 未知原因暂无文件（暂停）
                                AdDownloadManager.getInstance(context).downloadApk(context, adEntity);
                                adShowBtn.setState(2);
                            }
                        }
                    } else {
                        // 未下载点击
                        AdEntityChecker.reportClick(adEntity, titleInfo, VideoDownloadWebViewActivity.this, null, "vedioplay", adBinder == null ? null : adBinder.getAdParams());
                        // The click is reported only on this path, before createTempFile and
                        // downloadApk run in that order.
                        AdDownloadManager.getInstance(context).createTempFile(adEntity);
                        AdDownloadManager.getInstance(context).downloadApk(context, adEntity);
                        adShowBtn.setState(2);
                    }
                }
            }
        }
    }

    /**
     * 弹出分享框
     */
    private void shareContent() {
        // Without a ShareAdInfo from the intent the share button does nothing.
        if (shareAdInfo != null) {
            final String shareTitle = getResources().getString(R.string.app_name);
            String shareSubTitle = shareAdInfo.getmShareSubTitle();
            String shareContentText = getResources().getString(R.string.ad_share_context);
            String shareTitleText = shareTitle;
            // The dialog title becomes the share sub-title (the topic set in readIntent) whenever
            // the ad_share_context string is non-empty, and the app name otherwise.
            if (!TextUtils.isEmpty(shareContentText)) {
                shareTitleText = shareSubTitle;
            }
            NewsDetailReporter detailReporter = new NewsDetailReporter(this.context);
            String shareUrlSuffix = detailReporter.buildShareParams(shareAdInfo.getType());
            String shareUrl = url;
            if (!TextUtils.isEmpty(shareUrl)) {
                // The tracking suffix is joined with '&' when the URL already has a query and with
                // '?' otherwise: a.html?id=7 becomes a.html?id=7&suffix, while a.html becomes
                // a.html?suffix; an empty url stays empty.
                if (shareUrl.contains("?")) {
                    shareUrl += "&" + shareUrlSuffix;
                } else {
                    shareUrl += "?" + shareUrlSuffix;
                }
            }
            String shareType = shareAdInfo.getType();
            if (!TextUtils.isEmpty(shareType)) {
                // A type containing a dot is replaced with null before it reaches the dialog.
                if (shareType.contains(".")) {
                    shareType = null;
                }
            }
            // The dialog is built once and reused, so title, url and type computed on later calls
            // are not applied; only the channel is set on every call.
            if (shareDialog == null) {
                shareDialog = new ShareDialog(this, "234");
                shareDialog.setTitle(shareTitleText);
                shareDialog.setSubTitle(shareSubTitle);
                shareDialog.setContent(shareContentText);
                shareDialog.setImageUrl(shareAdInfo.getmShareImageUrl());
                shareDialog.build();
                shareDialog.setUrl(shareUrl);
                shareDialog.setStyle(0);
                shareDialog.setType(shareType);
                shareDialog.setOriginalUrl(url);
                shareDialog.setShowCopy(false);
            }
            shareDialog.setChannel(ShareChannel.DEFAULT);
        }
    }

    private void handleBack() {
        if (!finishing) {
            // Back steps through the web history first; the page closes only when there is none
            // left.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                long lastTime = PreferenceUtils.getLong(AppContext.getInstance().getContext(),
                        "last_ad_webview_finish_time", 0L);
                long currentTime = System.currentTimeMillis();
                // A close within 3000 ms of the last recorded one is held back by 2000 ms behind a
                // non-cancelable progress dialog. For example, a last close at 10000 with now at
                // 11500 gives 1500 < 3000, so the delayed path runs, while now at 14000 gives 4000
                // and the page closes at once. With no stored time, the default of 0 makes the
                // difference large, so the first close is immediate.
                if (currentTime - lastTime < 3000) {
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
     * Records the close time that handleBack compares against, then finishes; both the immediate
     * and the delayed close pass through here.
     */
    private void finishActivity() {
        long currentTime = System.currentTimeMillis();
        PreferenceUtils.putLong(context, "last_ad_webview_finish_time", currentTime);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the progress dialog shown by a delayed close, so it does not outlive the
        // activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean keyResult = false;
        // The back key is always consumed here, so the default back handling never runs; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            keyResult = true;
        } else {
            keyResult = super.onKeyUp(keyCode, event);
        }
        return keyResult;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

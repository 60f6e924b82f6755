/*
 * A screen that shows the bound app's name, icon, size, download count and description, and drives
 * the shared ApkDownloader. initData must run before initViews, because the views are filled from
 * the fields it sets, and it registers this screen's listener on the singleton. A single download
 * area starts, cancels or installs, depending on whether a file has arrived and whether a download
 * is running. Install results return under request code 1001, and a successful install closes the
 * screen.
 */
package com.cyralin.eastfirst.business.bindingapk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.fasteastnews.R;

import java.io.File;

/**
 * 渠道定制apk，
 * 自定义渠道下载activity
 */

public class BindingApkDownloadActivity extends BaseActivity {

    private Drawable appIcon;
    private String downloadUrl;
    private String description;
    private String downloadCount;
    private String fileSize;
    private String appName;
    private TextView descView;
    private ApkDownloader apkDownloader;
    private ProgressBar progressBar;
    private File apkFile;
    private TextView downloadTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so the inflated layout uses the night or day
        // style.
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_binding_apk_download);

        initData();
        initViews();
    }

    private void initData() {
        // Opening this screen sets the per-channel show flag to false.
        ApkMetaUtils.setNeedShow(context, false);
        downloadUrl = ApkMetaUtils.getDownloadUrl(context);
        description = ApkMetaUtils.getDownloadAppDesc(context);
        downloadCount = ApkMetaUtils.getDownloadCount(context);
        fileSize = ApkMetaUtils.getDownloadFileSize(context);

        appName = ApkMetaUtils.getAppLabel(context);
        appIcon = ApkMetaUtils.getAppIcon(context);

        apkDownloader = ApkDownloader.getInstance(context);
        // Replaces whatever listener was set on the singleton before.
        apkDownloader.setListener(downloadListener);
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ImageView icon = (ImageView) findViewById(R.id.iv_activityBindingApkDownload_icon);
        if (appIcon != null) {
            icon.setImageDrawable(appIcon);
        }
        TextView name = (TextView) findViewById(R.id.tv_activityBindingApkDownload_name);
        name.setText(appName);

        // The format string gets fileSize first and downloadCount second. Either may be null or
        // "", depending on the manifest meta-data.
        String count = String.format(getString(R.string.bindingApkDownloadCount_format), fileSize, downloadCount);
        TextView countTV = (TextView) findViewById(R.id.tv_activityBindingApkDownload_downloadCount);
        countTV.setText(count);

        descView = (TextView) findViewById(R.id.tv_activityBindingApkDownload_des);
        descView.setText(description);
        downloadLayout = (FrameLayout) findViewById(R.id.fl_activityBindingApkDownload_download);
        downloadLayout.setOnClickListener(clickListener);
        button = (Button) findViewById(R.id.btn_activityBindingApkDownload_cancel);
        button.setOnClickListener(clickListener);

        downloadTextView = (TextView) findViewById(R.id.tv_activityBindingApkDownload_download);
        downloadTextView.setText(getString(R.string.download));
    }

    private FrameLayout downloadLayout;
    private Button button;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_activityBindingApkDownload_cancel:
                    // Resets the bar, cancels and closes the screen, whether or not a download was
                    // running.
                    progressBar.setProgress(0);
                    cancelDownload();
                    finish();
                    break;
                case R.id.fl_activityBindingApkDownload_download:
                    // apkFile is set only in onComplete, so once a download completes, a tap
                    // reinstalls instead of downloading again.
                    if (apkFile != null) {
                        AppInfo.installApk(BindingApkDownloadActivity.this,
                                apkFile.getAbsolutePath(), 1001);
                    } else {
                        // A tap during a download cancels it and resets the label, but the
                        // progress bar keeps its position.
                        if (apkDownloader.isDownloading()) {
                            cancelDownload();
                        } else {
                            startDownload();
                        }

                    }
                    break;
            }
        }
    };

    private void startDownload() {
        // Shows "0%" right away, before the first progress callback arrives.
        downloadTextView.setText("0%");
        apkDownloader.download(downloadUrl);
    }

    private void cancelDownload() {
        downloadTextView.setText(getString(R.string.download));
        apkDownloader.cancel(downloadUrl);
    }

    private ApkDownloader.DownloadListener downloadListener = new ApkDownloader.DownloadListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(int progress, long networkSpeed) {
            // The bar gets the raw value and the text gets a whole percentage of the bar's max.
            // For example, with max 200 and progress 50, percent is 5000 / 200 = 25.
            int percent = progress * 100 / progressBar.getMax();
            progressBar.setProgress(progress);
            downloadTextView.setText(percent + "%");
        }

        @Override
        public void onComplete(File file) {
            apkFile = file;
            downloadTextView.setText(getString(R.string.install));
            // Sets the bar to 100 whatever its max is.
            progressBar.setProgress(100);

            if (file != null) {
                // Uses request code 1001, so onActivityResult can close the screen once the
                // install succeeds.
                AppInfo.installApk(BindingApkDownloadActivity.this, file.getAbsolutePath(), 1001);
            }
        }

        @Override
        public void onError() {
            downloadTextView.setText(getString(R.string.download));
            MToast.showToast(context, context.getString(R.string.downloadFail), Toast.LENGTH_LONG);
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaching the listener stops posted callbacks from touching destroyed views. A running
        // download goes on, and the downloader's completion override then installs the file on its
        // own.
        apkDownloader.setListener(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.debug("binding_tag", "onActivityResult requestCode = " + requestCode + "resultCode " + resultCode);
        // Only RESULT_OK for request 1001 closes the screen. Any other result keeps it open, so
        // the install label can be tapped again.
        if (1001 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }

        }

    }


}

/*
 * A frame holding one TextView that stays hidden until a video ends. bindAd stores an ad entity
 * and shows its topic, canShowAd reports whether one is bound, and showAd or showEndWithoutAd
 * makes the overlay visible. An APK path passed to onApkDownloaded is only stored, for getApkPath
 * to return.
 */
package com.cyralin.eastfirst.business.video.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * The overlay shown when a video ends: the ad bound to it, or the plain end of the video.
 */
public class VideoEndAdView extends FrameLayout {

    private final TextView titleView;
    private NewsEntity adEntity;
    private String apkPath;

    public VideoEndAdView(Context context) {
        this(context, null);
    }

    public VideoEndAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        addView(titleView);
        // Starts hidden; only showAd and showEndWithoutAd make the overlay visible.
        setVisibility(GONE);
    }

    public boolean canShowAd() {
        return adEntity != null;
    }

    public void bindAd(NewsEntity entity) {
        adEntity = entity;
        // Binding null clears both the ad and the text, so canShowAd returns false.
        titleView.setText(entity == null ? null : entity.getTopic());
    }

    public void showAd() {
        titleView.setVisibility(View.VISIBLE);
        setVisibility(VISIBLE);
    }

    public void hideAd() {
        titleView.setVisibility(View.GONE);
    }

    public void showEndWithoutAd() {
        setVisibility(VISIBLE);
    }

    public void onApkDownloaded(String apkPath) {
        this.apkPath = apkPath;
    }

    public String getApkPath() {
        return apkPath;
    }
}

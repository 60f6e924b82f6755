package com.cyralin.eastfirst.business.ad.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * Binding of one ad of the partner ad network ("GL") to its view. The network's own SDK is not
 * part of this program, so this is a plain stand-in: it keeps the ad, its page context and its
 * view, reports nothing to the network, and never takes over a click (handleClick answers false,
 * so the app opens the ad through its own path).
 */
public class GLAdTag {
    private final Context context;
    private final NewsEntity newsEntity;
    private final DspAdStatistToServerParams params;
    private View adContainer;

    public GLAdTag(Context context, NewsEntity newsEntity, DspAdStatistToServerParams params) {
        this.context = context;
        this.newsEntity = newsEntity;
        this.params = params;
    }

    public NewsEntity getNewsEntity() {
        return newsEntity;
    }

    public void setAdContainer(View view) {
        adContainer = view;
    }

    public void setAdOriginIcon(Context context, ImageView icon) {
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
    }

    /** 1 show, 2 click, 3 download started, 4 download done, 5 install started. */
    public void report(int type) {
        report(type, null);
    }

    public void report(int type, AdLocationInfo locationInfo) {
    }

    public boolean handleClick(View view, TopNewsInfo info, String page, AdLocationInfo locationInfo) {
        return false;
    }

    /** The listener is the caller's download progress listener. */
    public boolean handleClick(View view, TopNewsInfo info, String page, AdLocationInfo locationInfo,
                               Object downloadListener) {
        return handleClick(view, info, page, locationInfo);
    }
}

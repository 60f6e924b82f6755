package com.cyralin.eastfirst.business.ad;

import android.content.Context;

/**
 * Ad pool of the video pages (video detail, video end).
 */
public class VideoAdHelper extends AdPool {

    public VideoAdHelper(Context context, String key, Object extra, String adType, int slot) {
        super(context, key, extra, adType, slot);
    }
}

package com.cyralin.eastfirst.business.video.support.adapter;

import android.view.View;

import com.cyralin.eastfirst.business.ad.layout.VideoAdHolder;

/**
 * Click listeners of the video stream's rows.
 */
public class VideoItemClickFactory {

    /**
     * Hands a row's areas the listener that plays the video at an adapter position.
     */
    public interface OnItemClickProvider {
        View.OnClickListener getClickListener(int adapterPos, VideoAdHolder holder);
    }
}

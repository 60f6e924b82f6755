package com.cyralin.eastfirst.business.video.view.widget.ijkplayer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * The app's one video player view (VideoPlayerManager holds it and moves it between a list row,
 * the detail screen and the full-screen container). Built on android.widget.VideoView; the
 * native ijkplayer is not used.
 */
public class IjkVideoView extends VideoView {

    private Activity localActivity;
    private NewsEntity newsEntity;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocalActivityContext(Activity activity) {
        localActivity = activity;
    }


    /** The entity now playing, or null. */
    public NewsEntity getNewsEntity() {
        return newsEntity;
    }

    /**
     * Plays the entity's video_link from the start. index, from, page and type tell where the
     * play started (list row, channel) and are kept for reports only.
     */
    public void startPlay(NewsEntity entity, String index, String from, String page, String type) {
        if (entity == null || TextUtils.isEmpty(entity.getVideo_link())) {
            return;
        }
        newsEntity = entity;
        setVideoURI(Uri.parse(entity.getVideo_link()));
        start();
    }

    public void play(NewsEntity entity, String index, String from, String page, String type) {
        startPlay(entity, index, from, page, type);
    }

    public void stop() {
        stopPlayback();
    }

    public void release() {
        stopPlayback();
        newsEntity = null;
    }

    public void releasePlayer() {
        release();
    }

    public void destroy() {
        release();
        localActivity = null;
    }

    /** Fills its container: the row's box in portrait, the full-screen container in landscape. */
    public void onConfigChanged(Configuration newConfig) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(params);
        }
    }

    public void handleConfigurationChanged(Configuration newConfig) {
        onConfigChanged(newConfig);
    }
}

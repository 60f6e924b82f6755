package com.cyralin.eastfirst.business.video.data.source.player;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyralin.eastfirst.business.video.callback.PlayCallback;
import com.cyralin.eastfirst.business.video.callback.VideoPlayCallback;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * Holds the app's one player view. The screens take it into their rows or containers, ask here
 * whether they may play, and release it when they leave. The full-screen flag marks playback
 * that the player itself has taken full screen (the screens then leave their layout alone).
 */
public class VideoPlayerManager {

    private static VideoPlayerManager instance;

    private final IjkVideoView playerView;
    private boolean fullScreen;

    private VideoPlayerManager(Context context) {
        playerView = new IjkVideoView(context.getApplicationContext());
        playerView.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static synchronized VideoPlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPlayerManager(context);
        }
        return instance;
    }

    public IjkVideoView getPlayerView() {
        return playerView;
    }

    public IjkVideoView getVideoView() {
        return playerView;
    }

    /**
     * Stops what plays now and lets the caller start the entity in view; a video without a link
     * fails. The first argument is the caller's play source (1 = list).
     */
    public void play(int source, NewsEntity newsEntity, IjkVideoView view, PlayCallback callback) {
        if (newsEntity == null || TextUtils.isEmpty(newsEntity.getVideo_link())) {
            callback.onPlayFailed();
            return;
        }
        view.stopPlayback();
        callback.onPlayReady();
    }

    public void requestPlay(Activity activity, VideoPlayCallback callback) {
        playerView.stopPlayback();
        playerView.setLocalActivityContext(activity);
        callback.onPlay();
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isFullscreen() {
        return fullScreen;
    }

    public boolean isFullScreenMode() {
        return fullScreen;
    }

    public boolean isPlayingElsewhere() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFullScreenMode(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /** Takes the player out of its container and stops it. */
    public void release() {
        ViewGroup parent = (ViewGroup) playerView.getParent();
        if (parent != null) {
            parent.removeView(playerView);
        }
        playerView.release();
    }
}

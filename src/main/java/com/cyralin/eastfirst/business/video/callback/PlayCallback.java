package com.cyralin.eastfirst.business.video.callback;

/**
 * Answer of VideoPlayerManager.play: the shared player may start, or the video cannot be played.
 */
public interface PlayCallback {
    void onPlayReady();

    void onPlayFailed();
}

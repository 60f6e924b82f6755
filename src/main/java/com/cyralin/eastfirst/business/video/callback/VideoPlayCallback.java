package com.cyralin.eastfirst.business.video.callback;

/**
 * Answer of VideoPlayerManager.requestPlay: the caller may take the shared player, or not.
 */
public interface VideoPlayCallback {
    void onPlay();

    void onCancel();
}

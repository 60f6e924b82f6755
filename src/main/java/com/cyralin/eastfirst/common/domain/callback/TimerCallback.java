package com.cyralin.eastfirst.common.domain.callback;

/**
 * Told when a timed view (the screen ad) has closed.
 */
public interface TimerCallback {
    void onTimeout();
}

package com.cyralin.eastfirst.business.newsdetail.view;

/**
 * A news detail screen as its presenter drives it: favourite state, the comment button, the
 * reading settings.
 */
public interface NewsDetailView {

    default void showFavorited() {
    }

    default void showUnfavorited() {
    }

    default void enableCommentButton() {
    }

    default void disableCommentButton() {
    }

    default void showConfigDialog() {
    }

    default void onFontSizeChanged(int fontSize) {
    }

    default void onNightModeChanged(int dayOrNight) {
    }

    default void release() {
    }
}

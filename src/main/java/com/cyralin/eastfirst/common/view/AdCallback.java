package com.cyralin.eastfirst.common.view;

/**
 * A start screen that shows splash ads.
 */
public interface AdCallback extends StartView {
}

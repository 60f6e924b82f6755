package com.cyralin.eastfirst.common.view;

/**
 * The start screen as its start presenter sees it.
 */
public interface StartView {
}

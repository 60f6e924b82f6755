package com.cyralin.eastfirst.common.domain.model;

/**
 * The channel type of the page on screen.
 */
public class PageHolder {
    public static String type;
}

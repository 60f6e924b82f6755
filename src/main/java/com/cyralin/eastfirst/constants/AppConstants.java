package com.cyralin.eastfirst.constants;

/**
 * Product fields of the stats device line.
 */
public class AppConstants {
    public static final String SOFT_NAME = "FastEastNews";
    public static final String SOFT_TYPE = "news";
}

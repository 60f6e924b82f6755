package com.cyralin.eastfirst.config;

/**
 * The app flavour ("DFTT", "TTKB", ...) the guide pages depend on; the same value as
 * AppTypeConstants.appType, set by AppTypeConstants.init.
 */
public class ChannelConfig {
    public static String CHANNEL;
}

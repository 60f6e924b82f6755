package com.cyralin.eastfirst.business.share.view.channel;

/**
 * Share state of the news now shown: set when it is favourited, cleared when it is not.
 */
public class ShareChannel {
    public static boolean isShared;
}

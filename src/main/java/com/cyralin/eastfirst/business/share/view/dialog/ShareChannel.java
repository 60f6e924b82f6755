package com.cyralin.eastfirst.business.share.view.dialog;

/**
 * Which share channels the share dialog offers, and whether the last share went out.
 */
public class ShareChannel {

    /** Every channel. */
    public static final int DEFAULT = 0;
    public static final int DEFAULT_CHANNEL = DEFAULT;

    public static boolean isShared = false;
}

/*
 * Holds one fixed string naming the invite share source.
 */
package com.cyralin.eastfirst.config;

/**
 * Share sources.
 */
public class ShareConstants {
    public static final String SHARE_FROM = "invite";
}

package com.cyralin.eastfirst.config;

/**
 * Invite addresses.
 */
public class UrlConstants {
    /**
     * Invite page; the encoded accid of the inviter is appended.
     */
    public static final String INVITE_URL = "https://invite.example/invite/index.html?code=";
    /**
     * Invite earnings, one page per request (accid, page).
     */
    public static final String DIVIDE_REWARDS_URL = "https://invite.example/invite/divide_rewards";
}

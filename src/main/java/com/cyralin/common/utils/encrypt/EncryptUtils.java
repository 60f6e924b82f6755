package com.cyralin.common.utils.encrypt;

/**
 * Derives the short form of a news url that serves as its key (favorites, ads, share link): the
 * url without its query and fragment.
 */
public class EncryptUtils {

    public static String encode(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }
}

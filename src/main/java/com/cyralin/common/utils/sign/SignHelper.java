package com.cyralin.common.utils.sign;

import java.security.MessageDigest;

/**
 * Request signature: md5 of the current time in seconds, sent with the feedback requests.
 */
public class SignHelper {

    public static String getSign() {
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(ts.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return ts;
        }
    }
}

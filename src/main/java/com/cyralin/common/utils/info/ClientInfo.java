package com.cyralin.common.utils.info;

import android.os.Build;

/**
 * Description of the client sent with requests.
 */
public class ClientInfo {

    public static String getInfo() {
        return "{\"os\":\"Android\",\"osver\":\"" + Build.VERSION.RELEASE + "\",\"brand\":\"" + Build.BRAND
                + "\",\"model\":\"" + Build.MODEL + "\"}";
    }
}

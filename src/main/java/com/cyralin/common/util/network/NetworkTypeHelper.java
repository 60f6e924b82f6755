package com.cyralin.common.util.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyralin.common.utils.network.NetworkUtils;

/**
 * Kind of the active network: 0 none, 1 wifi, 2 any other (mobile) network.
 */
public class NetworkTypeHelper {

    public static int getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkUtils.TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkUtils.TYPE_WIFI : NetworkUtils.TYPE_MOBILE;
    }
}

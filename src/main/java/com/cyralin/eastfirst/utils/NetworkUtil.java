/*
 * Asks ConnectivityManager whether Wi-Fi, or any network at all, is connected right now.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 判断是否是WiFi连接
     */
    public static boolean isWifiConnected(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo.isConnected();
    }

    /**
     * 是否有任何网络连接
     */
    public static boolean isAnyNetworkConnected(Context context){
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        try {
            // Any exception in this block, including iterating a null array, is swallowed and
            // reported as not connected.
            NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
            for(NetworkInfo networkInfo:networkInfos){
                if (networkInfo.isConnected()){
                    connected = true;
                }
            }
        } catch (Exception e) {
        }

        return connected;
    }

}

package com.cyralin.eastfirst.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyralin.eastfirst.utils.support.NotifyObservable;

/**
 * On a network change to a connected network, or when the screen is unlocked, tells the screens
 * (code -7), whose upgrade check then downloads a pending update on Wi-Fi.
 */
public class NetChangeOrUnlockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                NotifyObservable.getInstance().postCode(-7);
            }
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            NotifyObservable.getInstance().postCode(-7);
        }
    }
}

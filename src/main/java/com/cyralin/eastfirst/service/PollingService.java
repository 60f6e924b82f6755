package com.cyralin.eastfirst.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the news polling alarm starts; the home screen cancels that alarm when it closes.
 */
public class PollingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}

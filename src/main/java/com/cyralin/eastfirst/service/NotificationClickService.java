package com.cyralin.eastfirst.service;

import android.app.IntentService;
import android.content.Intent;

import com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloadNotifier;

/**
 * Handles the buttons of the download notifications: action "cancel" stops the download of
 * extra "apkUrl".
 */
public class NotificationClickService extends IntentService {

    public NotificationClickService() {
        super("NotificationClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && "cancel".equals(intent.getAction())) {
            String url = intent.getStringExtra("apkUrl");
            if (url != null) {
                ApkDownloadNotifier.getInstance(this).cancelDownload(url);
            }
        }
    }
}

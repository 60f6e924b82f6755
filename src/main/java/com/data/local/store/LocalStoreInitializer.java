package com.data.local.store;

import android.content.Context;

import java.io.File;

/**
 * Prepares the app's local store: the folder under files/ where cached objects are kept.
 */
public class LocalStoreInitializer {

    private final Context context;

    public LocalStoreInitializer(Context context) {
        this.context = context;
    }

    public void initialize() {
        File dir = new File(context.getFilesDir(), "data");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }
}

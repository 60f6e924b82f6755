package com.cyralin.common.utils.device;

import android.os.Build;

/**
 * Facts about the device.
 */
public class DeviceUtils {

    /** Maker and model, e.g. "Google Pixel". */
    public static String getDeviceName() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        return model.startsWith(maker) ? model : maker + " " + model;
    }
}

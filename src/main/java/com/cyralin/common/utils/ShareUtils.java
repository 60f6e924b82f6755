package com.cyralin.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Share helpers: the local image attached to a share, and the accid token of an invite link.
 */
public class ShareUtils {

    /**
     * Path of the app icon saved as a PNG in the files dir (written on first use).
     */
    public static String getShareImagePath(Context context) {
        File file = new File(context.getFilesDir(), "share_icon.png");
        if (!file.exists()) {
            try {
                Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                        context.getApplicationInfo().icon);
                if (icon != null) {
                    FileOutputStream out = new FileOutputStream(file);
                    icon.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    public static String encodeAccid(String accid) {
        if (accid == null) {
            return "";
        }
        return Base64.encodeToString(accid.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}

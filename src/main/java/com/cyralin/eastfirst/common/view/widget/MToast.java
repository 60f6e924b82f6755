package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short messages at the bottom of the screen.
 */
public class MToast {

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration > Toast.LENGTH_LONG ? Toast.LENGTH_SHORT : duration);
    }

    public static void showToast(Context context, String text, int duration) {
        makeText(context, text, duration).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        showToast(context, context.getString(resId), duration);
    }

    /** A message in the middle of the screen, over the video. */
    public static void showToastVideo(Context context, String text) {
        Toast toast = makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

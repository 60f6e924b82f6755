package com.cyralin.common.utils.display;

import android.content.Context;

/**
 * Converts dp and sp sizes to pixels.
 */
public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static float toPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** The pixel size of a text of the given size in sp (the "text_size" setting). */
    public static float getFontSize(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}

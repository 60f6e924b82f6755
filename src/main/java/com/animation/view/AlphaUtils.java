package com.animation.view;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * View alpha helper, the same call as nineoldandroids' ViewHelper.setAlpha.
 */
public class AlphaUtils {

    public static void setAlpha(View view, float alpha) {
        ViewHelper.setAlpha(view, alpha);
    }
}

package com.cyralin.eastfirst.business.newdspad.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * Binding of one DSP ad to its list view: shows the ad-origin logo and keeps the container view.
 * The DSP's own tracking is not part of this program; report() records nothing.
 */
public class DspAdTag {
    private View adContainer;

    public void setAdOriginIcon(Context context, ImageView icon) {
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void setAdContainer(View view) {
        adContainer = view;
    }

    /** 3 download started, 4 download done. */
    public void report(int type) {
    }
}

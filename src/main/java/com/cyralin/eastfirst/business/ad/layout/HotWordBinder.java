package com.cyralin.eastfirst.business.ad.layout;

import android.view.View;
import android.widget.LinearLayout;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * Binds the hot word row of a video ad. Ad items carry no hot words, so the row is emptied and
 * hidden.
 */
public class HotWordBinder {

    public void bindHotWords(NewsEntity entity, LinearLayout layout) {
        if (layout != null) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }
}

// Stand-in for the third-party ad SDK's tag object (one ad bound to a view), which no registry
// serves. Plain: the SDK creates these tags, so none exists here; the methods the app calls do
// no tracking and never take over a click.
package com.adsdk.core.tag;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class AdTag {
    private View adContainer;

    public void setAdOriginIcon(Context context, ImageView icon) {
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
        }
    }

    public void setAdContainer(View view) {
        adContainer = view;
    }

    public boolean isBoundTo(View view) {
        return view != null && view == adContainer;
    }

    /** True when the SDK handled the click itself. */
    public boolean handleClick(View view) {
        return false;
    }
}

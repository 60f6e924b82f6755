/*
 * Stand-in for the PhotoView library's attacher: only the tap listener types its callers use.
 */
package com.cyralin.eastfirst.common.view.widget.photoview;

import android.view.View;

public class PhotoViewAttacher {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }
}

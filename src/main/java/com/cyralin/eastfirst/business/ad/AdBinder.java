package com.cyralin.eastfirst.business.ad;

import android.view.MotionEvent;
import android.view.View;

import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;

/**
 * Watches the touches on an ad view and keeps where the last tap went down and up, which the
 * click reports carry.
 */
public class AdBinder {

    private int downX;
    private int downY;
    private int upX;
    private int upY;

    public AdBinder(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = (int) event.getX();
                    downY = (int) event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    upX = (int) event.getX();
                    upY = (int) event.getY();
                }
                // The view's own click handling goes on.
                return false;
            }
        });
    }

    public AdLocationInfo getAdLocationInfo() {
        return new AdLocationInfo(downX, downY, upX, upY);
    }

    public AdLocationInfo getLocationInfo() {
        return getAdLocationInfo();
    }

    public AdLocationInfo getAdParams() {
        return getAdLocationInfo();
    }
}

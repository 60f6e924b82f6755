/*
 * Tracks a rightward drag across the layout, shifts the content with the finger, and tells a
 * listener to finish once the drag is released far enough. onInterceptTouchEvent records the down
 * point and takes the gesture from the children once it turns mainly rightward. onTouchEvent then
 * scrolls the content and decides at release. Both methods share the down point and the sliding
 * flag, which each new gesture resets.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * A layout that finishes its screen when the user drags it to the right by more than a third of
 * its width. The drag is taken only while sliding is allowed and the gesture is mainly horizontal.
 */
public class SildingFinishLayout extends RelativeLayout {

    private OnSildingFinishListener listener;
    private View touchView;
    private boolean allowSlide = true;
    /**
     * Minimum movement in pixels before a drag counts, taken from the system, so small jitters
     * during taps do not start a slide.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean sliding;

    public SildingFinishLayout(Context context) {
        this(context, null);
    }

    public SildingFinishLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSildingFinishListener(OnSildingFinishListener listener) {
        this.listener = listener;
    }

    /** The view whose drags move the layout; the layout itself when it is set to it. */
    public void setTouchView(View touchView) {
        this.touchView = touchView;
    }

    public void setAllowSlide(boolean allowSlide) {
        this.allowSlide = allowSlide;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                sliding = false;
                if (listener != null) {
                    listener.onTouchDown();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getRawX() - downX;
                float dy = Math.abs(ev.getRawY() - downY);
                // touchView is only tested for being set here. With a slop of 16, a move of dx 40
                // and dy 15 is intercepted, since 40 > 16 and 40 > 30. A move of dx 40 and dy 25
                // is not, since 40 < 50, and it stays with the children.
                if (allowSlide && touchView != null && dx > touchSlop && dx > dy * 2) {
                    sliding = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (allowSlide && dx > touchSlop) {
                    sliding = true;
                }
                if (sliding) {
                    // A negative scroll moves the content right by the drag; Math.max stops a
                    // leftward drag from moving it left.
                    scrollTo(-(int) Math.max(0, dx), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float moved = event.getRawX() - downX;
                scrollTo(0, 0);
                // Finishing needs more than a third of the width: on a 1080-pixel layout a release
                // at dx 361 finishes, while one at 360 only springs back.
                if (sliding && moved > getWidth() / 3f && listener != null) {
                    sliding = false;
                    listener.onSildingFinish();
                }
                sliding = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public interface OnSildingFinishListener {
        void onSildingFinish();

        void onTouchDown();
    }
}

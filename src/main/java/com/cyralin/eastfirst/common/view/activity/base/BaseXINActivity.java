/*
 * Adds gesture handling on top of BaseActivity, with both switches off until a subclass turns them
 * on. Single-finger touches pass through a GestureDetector when gestures are enabled. A rightward
 * drag below the header area in portrait finishes the activity when swipe-back is enabled. Flings
 * are reported to an optional SwipeListener by their dominant direction.
 */
package com.cyralin.eastfirst.common.view.activity.base;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.fasteastnews.R;

public class BaseXINActivity extends BaseActivity implements GestureDetector.OnGestureListener {

    private boolean gestureEnabled = false, swipeBackEnabled = false;
    private GestureDetector gestureDetector;
    /**
     * Height of a 16:9 band across the screen width plus the status bar plus 100 px, using integer
     * division. Example: width 1080 gives 607, plus a 63 px status bar and 100, so 770.
     */
    int headerHeight;

    /**
     * 1.onCreat()
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        headerHeight = ScreenUtils.getScreenWidth(this) * 9 / 16 + ScreenUtils.getStatusBarHeight(this) + 100;
        initGestureDetector();
    }

    private void initGestureDetector() {
        // Built once, on the application context, with this activity as its listener.
        if (null == gestureDetector) {
            gestureDetector = new GestureDetector(getApplicationContext(), this);
        }
    }

    /**
     * 返回在一个触摸事件中指针点的计数，至少是一个为true。 这包括初始向下事件(数量为1)。 在中间移动的事件,
     * 甚至动作事件，和当前手指指针的最终的数量向上(pointerCount 1)。 在事件处理期间，每个指针索引总是小于pointerCount
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean ret = true;
        // Multi-touch events skip the detector. For one finger with gestures on, an event the
        // detector consumes never reaches the views; otherwise it is dispatched normally. false is
        // returned only when neither handled it.
        if (event.getPointerCount() > 1) {
            ret = super.dispatchTouchEvent(event);
        } else {
            if (gestureEnabled) {
                if (!gestureDetector.onTouchEvent(event)) {
                    if (!super.dispatchTouchEvent(event)) {
                        ret = false;
                    }
                }
            } else {
                ret = super.dispatchTouchEvent(event);
            }
        }
        return ret;
    }

    public void setGestureEnabled(boolean enable) {
        gestureEnabled = enable;
    }

    public void setSwipeBackEnabled(boolean enable) {
        swipeBackEnabled = enable;
    }

    // 滑动监听
    public interface SwipeListener {
        public void onSwipeLeft();

        public void onSwipeRight();

        public void onSwipeUp();

        public void onSwipeDown();
    }

    public void setSwipeListener(SwipeListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    private SwipeListener swipeListener;

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false lets ACTION_DOWN reach the views, so taps and scrolls inside the content
        // still start.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * 该方法会在Touch扫描直接调用。
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // e1 is the down event that began the drag. Returning true when finishing consumes the
        // move that triggered it.
        boolean ret = true;
        // A right drag over 150 px that drifts less than 60 px vertically, starts and ends below
        // headerHeight, in portrait.
        if (swipeBackEnabled && e2.getX() - e1.getX() > 150 && Math.abs(e1.getY() - e2.getY()) < 60
                && e1.getY() > headerHeight &&  e2.getY() > headerHeight
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);

        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 当“ACTION_DOWN”触屏事件发生并过没有水平移动或松开时进行回调，它与onShowPress()互为补充。
     */
    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * 当“ACTION_UP”触屏事件发生时，将调用它，将很可能使UI控件滚动一段距离，再被fling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // The larger of the two distances picks the axis. Example: down at (500,800), up at
        // (380,820) gives x 120 and y -20, so it is horizontal, and 120 > 50 means left. Any
        // horizontal fling not more than 50 px leftward counts as right, and likewise anything not
        // more than 50 px up counts as down. false leaves the event unconsumed.
        float xDistance = e1.getX() - e2.getX();
        float yDistance = e1.getY() - e2.getY();
        if (Math.abs(xDistance) > Math.abs(yDistance)) {
            if (e1.getX() - e2.getX() > 50) { // 左划
                if (swipeListener != null) {
                    swipeListener.onSwipeLeft();
                }
            } else { // 右划
                if (swipeListener != null) {
                    swipeListener.onSwipeRight();
                }
            }
        } else {
            if (e1.getY() - e2.getY() > 50) { // 上划
                if (swipeListener != null) {
                    swipeListener.onSwipeUp();
                }
            } else { // 下划
                if (swipeListener != null) {
                    swipeListener.onSwipeDown();
                }
            }
        }
        return false;
    }

}

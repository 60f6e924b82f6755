/*
 * A horizontal bar whose five children are added left to right: a back label, a title that takes
 * the spare width, a 60 by 60 icon that stays hidden until an icon URL arrives, a comment button
 * and a "more" button. Taps on back, comment and "more" go to the one TitleClickListener, each
 * checked for null, so a tap before a listener is set does nothing. Touches reach a
 * GestureDetector on their way down, and a long rightward fling calls the TitleFinishListener.
 * updateCommentBar, setBottomBarState and setCommentCount all write the comment button's text.
 * setCommentCount also stores that text so setBottomBarState can bring it back.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.fasteastnews.R;

/**
 * The album's title bar: back, the title (the recommend page's title there), the author icon, the
 * comment count (opens the comment panel) and "more". A fling to the right finishes the screen.
 */
public class NewsDetailImageNewsTitleView extends LinearLayout {

    private final TextView backView;
    private final TextView titleView;
    private final ImageView dfhIcon;
    private final TextView commentView;
    private final TextView moreView;
    /**
     * Last text passed to setCommentCount, kept so setBottomBarState can show it again. While it
     * is null, setBottomBarState(true, ...) leaves the button text unchanged.
     */
    private String commentText;
    private TitleClickListener clickListener;
    private TitleFinishListener finishListener;
    private final GestureDetector gestureDetector;

    public NewsDetailImageNewsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.parseColor("#cc000000"));
        backView = newText(context, context.getString(R.string.titleBar_back));
        addView(backView);
        titleView = newText(context, "");
        titleView.setId(R.id.tv_title);
        // Width 0 with weight 1 gives the title whatever the other children leave over, so the
        // buttons keep their wrap-content widths.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        dfhIcon = new ImageView(context);
        dfhIcon.setVisibility(GONE);
        // The 60 by 60 size is in pixels, not dp.
        addView(dfhIcon, new LayoutParams(60, 60));
        commentView = newText(context, "");
        commentView.setId(R.id.tv_title_comment);
        addView(commentView);
        moreView = newText(context, "···");
        addView(moreView);
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTitleClick();
                }
            }
        });
        commentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTitleCommentClick();
                }
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onTitleRightClick();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector never saw the down event, and the check skips
                // that case. The finger must move more than 100px to the right, and the horizontal
                // speed must beat the vertical one. Example: down at x 50 and up at x 200 with vx
                // 1200 and vy 300 gives 150 > 100 and 1200 > 300, so the screen finishes. A
                // leftward fling gives a negative difference and returns false.
                if (e1 != null && e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > Math.abs(velocityY)
                        && finishListener != null) {
                    finishListener.onTitleFinish();
                    return true;
                }
                return false;
            }
        });
    }

    private static TextView newText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        // Padding is in raw pixels, so it is not scaled by density.
        textView.setPadding(20, 20, 20, 20);
        return textView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector sees the event before the normal intercept logic runs. The super result is
        // returned, so the bar does not take the gesture from the buttons and their clicks still
        // fire.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setNewsDetailTitleViewListener(TitleClickListener listener) {
        this.clickListener = listener;
    }

    public void setTitleBarOnTouchFinshListener(TitleFinishListener listener) {
        this.finishListener = listener;
    }

    public void showTitleBar() {
        setVisibility(VISIBLE);
    }

    public void reset() {
        // Sets the same background colour the constructor sets.
        setBackgroundColor(Color.parseColor("#cc000000"));
    }

    /**
     * With the panel open the comment button reads "图片" (back to the pictures); closed, it shows
     * the count when that is above the threshold, else "评论".
     */
    public void updateCommentBar(boolean panelOpen, boolean hasDfh, int count, int threshold) {
        if (panelOpen) {
            commentView.setText("图片");
        } else if (count > threshold) {
            // The count goes in as a string. Example: threshold 10 and count 25 formats commentNum
            // with "25". A count equal to the threshold is not above it, so it falls through to
            // "评论".
            commentView.setText(String.format(getContext().getString(R.string.commentNum), count + ""));
        } else {
            commentView.setText("评论");
        }
        // All three branches end with the button visible.
        commentView.setVisibility(VISIBLE);
    }

    public void setRecommendTitle(boolean show, String title) {
        // A null title, or show false, clears the title.
        titleView.setText(show && title != null ? title : "");
    }

    public void setDfhIcon(boolean show, String url) {
        // A null or empty URL hides the icon even when show is true. While the image loads, the
        // placeholder drawable fills it.
        if (show && !TextUtils.isEmpty(url)) {
            dfhIcon.setVisibility(VISIBLE);
            ImageLoader.display(getContext(), dfhIcon, url, R.drawable.detail_backgroud);
        } else {
            dfhIcon.setVisibility(GONE);
        }
    }

    public void clearDfh() {
        // Only the title text is cleared. The icon keeps its current visibility.
        titleView.setText("");
    }

    /** With the panel open (show false) the comment button leads back to the pictures. */
    public void setBottomBarState(boolean show, boolean hasDfh) {
        if (!show) {
            commentView.setText("图片");
        } else if (commentText != null) {
            commentView.setText(commentText);
        }
    }

    public void setCommentCount(boolean hasDfh, String text) {
        // Stored before display so a later setBottomBarState(true, ...) can restore it after the
        // panel closes.
        commentText = text;
        commentView.setText(text);
        commentView.setVisibility(VISIBLE);
    }

    public interface TitleClickListener {
        void onTitleClick();

        void onTitleRightClick();

        void onTitleCommentClick();
    }

    public interface TitleFinishListener {
        void onTitleFinish();
    }
}

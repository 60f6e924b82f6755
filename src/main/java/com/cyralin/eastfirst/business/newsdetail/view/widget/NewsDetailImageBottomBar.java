/*
 * Builds an album bottom bar in code with two rows. The picture row holds the page indicator and
 * save; the comment row holds the write box, the comment count and collect. Each click goes to a
 * listener that may be null and is checked. The picture row is visible only when image mode is on
 * and replies are off, and setImageModeEnabled, setReplyEnabled and reset all recompute that from
 * the two stored flags. setBarState controls the whole bar separately. A GestureDetector gets
 * every touch that passes through the bar and reports a rightward, mostly horizontal fling to the
 * finish listener.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.view.widget.CommentBottomView;
import com.cyralin.fasteastnews.R;

/**
 * The album's bottom bar: the page indicator "n/N", save picture, the write-comment box, the
 * comment count and collect. With image mode off (pictures only) the picture controls hide; a
 * fling to the right on the bar finishes the screen.
 */
public class NewsDetailImageBottomBar extends LinearLayout {

    private final TextView mTvPageIndicator;
    private final TextView mTvSave;
    private final TextView mTvWritePost;
    private final TextView mTvCommentNum;
    private final TextView mTvCollect;
    private final LinearLayout pictureBar;
    /**
     * Starts true, so the picture row shows until image mode is turned off.
     */
    private boolean imageModeEnabled = true;
    /**
     * Starts false, so the picture row depends only on image mode until the comment panel opens.
     */
    private boolean replyEnabled;
    private SaveImageCallback saveImageCallback;
    private BottomBarFinishListener finishListener;
    private CommentListener commentListener;
    private CommentBottomView.OnButtonClickListener buttonClickListener;
    /**
     * Fed from onInterceptTouchEvent, so it also sees touches aimed at the child views.
     */
    private final GestureDetector gestureDetector;

    public NewsDetailImageBottomBar(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The ARGB colour has alpha 0xcc (204 of 255, about 80 percent opaque) on black, so the
        // pictures show faintly through the bar.
        setBackgroundColor(Color.parseColor("#cc000000"));
        pictureBar = new LinearLayout(context);
        pictureBar.setGravity(Gravity.CENTER_VERTICAL);
        mTvPageIndicator = newText(context, "");
        mTvPageIndicator.setId(R.id.tv_page_indicator);
        // Width 0 with weight 1 gives the indicator all spare width, which pushes save to the
        // right end.
        pictureBar.addView(mTvPageIndicator, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvSave = newText(context, "保存");
        mTvSave.setId(R.id.tv_save_image);
        pictureBar.addView(mTvSave);
        addView(pictureBar);
        LinearLayout commentBar = new LinearLayout(context);
        commentBar.setGravity(Gravity.CENTER_VERTICAL);
        mTvWritePost = newText(context, context.getString(R.string.write_news_comment_hint));
        mTvWritePost.setId(R.id.tv_write_post);
        // The write box takes all the width left over by the count and collect.
        commentBar.addView(mTvWritePost, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvCommentNum = newText(context, "0");
        mTvCommentNum.setId(R.id.tv_comment_num);
        commentBar.addView(mTvCommentNum);
        mTvCollect = newText(context, "收藏");
        mTvCollect.setId(R.id.tv_collect);
        commentBar.addView(mTvCollect);
        addView(commentBar);

        mTvSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, the save tap does nothing.
                if (saveImageCallback != null) {
                    saveImageCallback.onSaveImage();
                }
            }
        });
        mTvWritePost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onWriteComment();
                }
            }
        });
        mTvCommentNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment count and collect both go to the same CommentBottomView listener.
                if (buttonClickListener != null) {
                    buttonClickListener.onCommentCountClick();
                }
            }
        });
        mTvCollect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onCollectClick();
                }
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Example: a press at x=50 and a release at x=200 gives 150 > 100. With velocityX
                // 800 and velocityY 300 the fling is horizontal enough, so the bar finishes.
                // Leftward, short or mostly vertical flings are ignored, and so is a fling with a
                // null first event.
                if (e1 != null && e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > Math.abs(velocityY)
                        && finishListener != null) {
                    finishListener.onBottomBarFinish();
                    // This return value only tells the detector the event was used;
                    // onInterceptTouchEvent ignores it.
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
        // The padding is in pixels and is the same for every label.
        textView.setPadding(20, 16, 20, 16);
        return textView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The detector watches each event, but super's result is returned, so the bar does not
        // take touches away from its children.
        gestureDetector.onTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public void setCommentNum(String num) {
        mTvCommentNum.setText(num);
    }

    public void setCommentCountVisible(boolean visible) {
        mTvCommentNum.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPageIndicator(int page, String text) {
        // Only the text is shown, as the caller formats it, e.g. "3/10"; the page number does not
        // change what is displayed.
        mTvPageIndicator.setText(text);
    }

    public void setImageModeEnabled(boolean enabled) {
        imageModeEnabled = enabled;
        // Examples: image mode on with replies off shows the row; with replies on, the row is
        // hidden whatever the mode is.
        pictureBar.setVisibility(enabled && !replyEnabled ? VISIBLE : GONE);
    }

    public boolean isImageModeEnabled() {
        return imageModeEnabled;
    }

    /** While the comment panel is open the bar is for replies only: the picture controls hide. */
    public void setReplyEnabled(boolean enabled) {
        replyEnabled = enabled;
        // The flag is stored first, so recomputing with the current image mode sees the new reply
        // state.
        setImageModeEnabled(imageModeEnabled);
    }

    public void setSaveImageListener(SaveImageCallback callback) {
        this.saveImageCallback = callback;
    }

    public void setBottomBarOnTouchFinshListener(BottomBarFinishListener listener) {
        this.finishListener = listener;
    }

    /** Shows or hides the whole bar; an open comment panel keeps it shown. */
    public void setBarState(boolean show, boolean panelOpen) {
        // An open panel keeps the bar visible even when show is false; with both false, the bar is
        // gone.
        setVisibility(show || panelOpen ? VISIBLE : GONE);
    }

    public void reset() {
        // Applies the stored flags again to the picture row, without changing them.
        setImageModeEnabled(imageModeEnabled);
    }

    public void setCommentListener(CommentListener listener) {
        this.commentListener = listener;
    }

    public void setOnButtomCommentClickListener(CommentBottomView.OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public TextView getmTvWritePost() {
        // This gives callers the write box itself, for example to change its text.
        return mTvWritePost;
    }

    public interface SaveImageCallback {
        void onSaveImage();
    }

    public interface BottomBarFinishListener {
        void onBottomBarFinish();
    }

    public interface CommentListener {
        void onWriteComment();
    }
}

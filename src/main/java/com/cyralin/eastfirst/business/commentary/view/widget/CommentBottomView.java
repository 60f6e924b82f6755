/*
 * Builds the bottom comment bar in code from four texts: a write box that takes the spare width,
 * and three buttons for the comment count, collect and share. Taps on the buttons go to an
 * OnButtonClickListener. A tap on the write box is re-raised as a click on the bar itself, so
 * whoever sets the bar's own click listener handles writing. Colors follow the app's night flag
 * each time refreshTheme runs.
 */
package com.cyralin.eastfirst.business.commentary.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.fasteastnews.R;

/**
 * The comment bar at the bottom of a detail screen: the "write a comment" box (a tap on it is a
 * click on the bar), the comment count, collect and share.
 */
public class CommentBottomView extends LinearLayout {

    private TextView mTvWritePost;
    private TextView mTvCommentNum;
    private TextView mTvCollect;
    private TextView mTvShare;
    /**
     * May stay null, in which case the three buttons ignore taps.
     */
    private OnButtonClickListener buttonClickListener;

    public CommentBottomView(Context context) {
        this(context, null);
    }

    public CommentBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mTvWritePost = newText(context, context.getString(R.string.write_news_comment_hint));
        mTvWritePost.setId(R.id.tv_write_post);
        // Zero width with weight 1 lets the write box fill the space the buttons leave.
        addView(mTvWritePost, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mTvCommentNum = newText(context, "评论");
        mTvCommentNum.setId(R.id.tv_comment_num);
        addView(mTvCommentNum);
        mTvCollect = newText(context, "收藏");
        mTvCollect.setId(R.id.tv_collect);
        addView(mTvCollect);
        mTvShare = newText(context, "分享");
        addView(mTvShare);
        mTvWritePost.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // isEnabled here is the bar's own state, and performClick runs the bar's own
                // OnClickListener.
                if (isEnabled()) {
                    performClick();
                }
            }
        });
        mTvCommentNum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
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
        mTvShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onShareClick();
                }
            }
        });
        // Runs last because it colors all four texts, which must exist by then.
        refreshTheme();
    }

    private static TextView newText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setPadding(20, 20, 20, 20);
        return textView;
    }

    public void initView() {
        refreshTheme();
    }

    public void refreshTheme() {
        // The night flag is read at each call, so the bar must be refreshed after the mode
        // changes.
        boolean night = BaseApplication.mIsNightModeB;
        setBackgroundColor(night ? Color.parseColor("#222222") : Color.parseColor("#f4f4f4"));
        int text = night ? Color.parseColor("#bbbbbb") : Color.parseColor("#666666");
        mTvWritePost.setTextColor(text);
        mTvCommentNum.setTextColor(text);
        mTvCollect.setTextColor(text);
        mTvShare.setTextColor(text);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    public TextView getmTvWritePost() {
        return mTvWritePost;
    }

    public void setCommentNum(String num) {
        // Replaces the label text, so the caller decides how the count is written.
        mTvCommentNum.setText(num);
    }

    /** A disabled bar ignores taps on the write box. */
    public void setCommentEnabled(boolean enabled) {
        // Both are disabled: the bar for the isEnabled check in the write box's listener, and the
        // box itself, which as a disabled view delivers no clicks.
        setEnabled(enabled);
        mTvWritePost.setEnabled(enabled);
    }

    public interface OnButtonClickListener {
        void onCommentCountClick();

        void onCollectClick();

        void onShareClick();
    }
}

/*
 * Builds the reply rows of a comment in code. setComment and the two listener setters only store
 * references, and refreshView rebuilds every row from the stored comment. Each row is a horizontal
 * pair of text views, a coloured name followed by the reply text. Their click handlers forward to
 * whichever listeners are set when the tap happens.
 */
package com.cyralin.eastfirst.business.commentary.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;

import java.util.List;

/**
 * The replies under a comment ("name: text", at most three), hidden when there are none. A tap on
 * a name reports that reply; a tap on a text reports the comment.
 */
public class CommentSecondView extends LinearLayout {

    /**
     * Cap on rows: five replies give three rows, and the rest are not shown.
     */
    static final int MAX_SHOWN = 3;

    private CommentInfo comment;
    private OnNickNameClickListener nickNameClickListener;
    private OnCommentClickListener commentClickListener;

    public CommentSecondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#f4f4f4"));
    }

    public void setComment(CommentInfo comment) {
        this.comment = comment;
    }

    public void setNickNameClickListener(OnNickNameClickListener listener) {
        this.nickNameClickListener = listener;
    }

    public void setCommentClickListener(OnCommentClickListener listener) {
        this.commentClickListener = listener;
    }

    /**
     * Call after setComment. Rows are removed first so that a second refresh does not add rows to
     * the old ones. A null comment, or a null or empty reply list, hides the view and builds no
     * rows.
     */
    public void refreshView() {
        removeAllViews();
        List<CommentInfo> reviews = comment == null ? null : comment.getReviews();
        setVisibility(reviews == null || reviews.isEmpty() ? GONE : VISIBLE);
        for (int i = 0; reviews != null && i < reviews.size() && i < MAX_SHOWN; i++) {
            // Held final so the name handler reports this reply, not whatever the loop variable
            // holds later.
            final CommentInfo reply = reviews.get(i);
            LinearLayout row = new LinearLayout(getContext());
            TextView name = new TextView(getContext());
            name.setText(reply.getUsername() + ": ");
            name.setTextColor(Color.parseColor("#3E8FE8"));
            name.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at tap time, so a listener set after refreshView
                    // still receives taps.
                    if (nickNameClickListener != null) {
                        nickNameClickListener.onNickNameClick(reply);
                    }
                }
            });
            TextView text = new TextView(getContext());
            text.setText(reply.getContent());
            text.setTextColor(Color.parseColor("#333333"));
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentClickListener != null) {
                        commentClickListener.onCommentClick();
                    }
                }
            });
            row.addView(name);
            row.addView(text);
            addView(row);
        }
    }

    public interface OnNickNameClickListener {
        void onNickNameClick(CommentInfo reviewItem);
    }

    public interface OnCommentClickListener {
        void onCommentClick();
    }
}

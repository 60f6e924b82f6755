/*
 * Shows one comment's content as plain text; setCommentContent only stores the comment, and
 * nothing changes on screen until refreshView runs.
 */
package com.cyralin.eastfirst.business.commentary.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;

/**
 * The text of one comment.
 */
public class CommentOneView extends TextView {

    private CommentInfo comment;

    public CommentOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCommentContent(CommentInfo comment) {
        this.comment = comment;
    }

    /**
     * A null comment gives empty text. The colour follows the night-mode flag as it stands at this
     * call, so refresh again after the mode changes.
     */
    public void refreshView() {
        setText(comment == null ? "" : comment.getContent());
        setTextColor(BaseApplication.mIsNightModeB ? Color.parseColor("#bbbbbb") : Color.parseColor("#333333"));
    }
}

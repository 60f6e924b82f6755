/*
 * Keeps its own list of comments and renders each as a row of three texts built in code, reusing
 * recycled rows through a holder kept in the view tag. setReviewInfo rebuilds the list for a first
 * page and appends later pages. addComment, updateComment and removeComment change single rows,
 * matched by rowkey where needed, and each ends with notifyDataSetChanged. A tap on a row hands
 * its comment to the ItemClickCallback.
 */
package com.cyralin.eastfirst.business.commentary.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Comment rows: user name, text, time and likes. The first page puts the hot comments before the
 * latest; later pages and newly sent comments are added to it.
 */
public class CommentListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Filled by copying, so later changes to the caller's list do not show until they are passed
     * in again.
     */
    private final List<CommentInfo> comments = new ArrayList<>();
    private final String newsType;
    private ItemClickCallback itemClickCallback;

    public CommentListAdapter(Context context, List<CommentInfo> comments, String newsType) {
        this.context = context;
        this.newsType = newsType;
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * reviewInfo must be non-null. Example: a first page with 3 hot and 20 latest comments gives
     * 23 rows, and a next page of 20 makes 43, with no check for repeats.
     */
    public void setReviewInfo(ReviewInfo reviewInfo, boolean firstPage) {
        if (firstPage) {
            comments.clear();
            if (reviewInfo.getHotsdata() != null) {
                comments.addAll(reviewInfo.getHotsdata());
            }
        }
        if (reviewInfo.getData() != null) {
            comments.addAll(reviewInfo.getData());
        }
        notifyDataSetChanged();
    }

    /** A comment just sent goes to the top. */
    public void addComment(CommentInfo commentInfo, TopNewsInfo topNewsInfo) {
        // A null comment changes nothing and skips the refresh.
        if (commentInfo != null) {
            comments.add(0, commentInfo);
            notifyDataSetChanged();
        }
    }

    /** Replaces the row of the same comment (rowkey) with the new state. */
    public void updateComment(CommentInfo commentInfo) {
        if (commentInfo == null) {
            return;
        }
        // Every matching row is replaced, so a comment listed among both the hot and the latest is
        // updated in both places. Rows with a null rowkey never match.
        for (int i = 0; i < comments.size(); i++) {
            String rowkey = comments.get(i).getRowkey();
            if (rowkey != null && rowkey.equals(commentInfo.getRowkey())) {
                comments.set(i, commentInfo);
            }
        }
        notifyDataSetChanged();
    }

    public void updateComment(String oppositionType, CommentInfo commentInfo) {
        updateComment(commentInfo);
    }

    /** Removes the row of the same comment (rowkey). */
    public void removeComment(CommentInfo commentInfo) {
        // Walks backward so that removing a row does not shift the rows still to be checked. Every
        // row with the rowkey is removed, and a null comment skips the loop but still refreshes.
        for (int i = comments.size() - 1; commentInfo != null && i >= 0; i--) {
            String rowkey = comments.get(i).getRowkey();
            if (rowkey != null && rowkey.equals(commentInfo.getRowkey())) {
                comments.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public CommentInfo getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Built in code with padding in pixels. The holder is kept in the tag so recycled rows
            // skip this step.
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(24, 16, 24, 16);
            holder = new Holder();
            holder.name = text(row, Color.parseColor("#999999"));
            holder.content = text(row, Color.parseColor("#333333"));
            // Gives the content text a resource id so it can be found by id within the row.
            holder.content.setId(R.id.tv_comment_content);
            holder.info = text(row, Color.parseColor("#bbbbbb"));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        final CommentInfo comment = comments.get(position);
        holder.name.setText(comment.getUsername());
        holder.content.setText(comment.getContent());
        // Example: ding 5 and rev 2 give the formatted time followed by the like count 5 and the
        // reply count 2.
        holder.info.setText(AppUtils.formatTime(comment.getCts()) + "  赞" + comment.getDing() + "  回复" + comment.getRev());
        // Set on every bind so that a recycled row reports its current comment, not the one it was
        // built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickCallback != null) {
                    itemClickCallback.onClick(v, comment);
                }
            }
        });
        return convertView;
    }

    private TextView text(LinearLayout row, int color) {
        TextView textView = new TextView(context);
        textView.setTextColor(color);
        row.addView(textView);
        return textView;
    }

    static class Holder {
        TextView name;
        TextView content;
        TextView info;
    }
}

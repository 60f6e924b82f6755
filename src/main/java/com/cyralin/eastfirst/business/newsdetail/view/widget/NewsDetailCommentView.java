/*
 * Shows a news item's comments in a panel built in code: a status text above a ListView, hidden at
 * first. bind must run first; it makes a new adapter and a CommentListPresenter that reports to
 * panelCallback. show loads the first page only once per bind. A failed load clears the loaded
 * flag, so the next show tries again. The add, remove, update and refresh calls go to the adapter
 * and do nothing before bind. A tap on a comment opens the reply dialog only if a
 * CommentController was set.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.commentary.view.adapter.CommentListAdapter;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.ItemClickCallback;

/**
 * The comment panel over a detail screen. The first time it is shown it loads the first page of
 * the bound news item's comments; a tap on a comment opens the reply dialog.
 */
public class NewsDetailCommentView extends LinearLayout {

    public static final int DEFAULT = 0;

    private final ListView listView;
    private final TextView emptyView;
    private CommentListAdapter adapter;
    private CommentListPresenter presenter;
    private CommentController commentController;
    private String commentType;
    /**
     * True once a first-page load has started for the current bind. onLoadFailed clears it so that
     * show can retry.
     */
    private boolean loaded;

    public NewsDetailCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        emptyView = new TextView(context);
        emptyView.setTextColor(Color.parseColor("#999999"));
        emptyView.setPadding(24, 24, 24, 24);
        addView(emptyView);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The panel stays hidden until show is called.
        setVisibility(GONE);
    }

    public void bind(TopNewsInfo topNewsInfo, String sourceTag, String newsType, int mode, String commentType) {
        this.commentType = commentType;
        // Every bind makes a new adapter, so comments shown for an earlier item leave the list.
        adapter = new CommentListAdapter(getContext(), null, commentType);
        adapter.setItemClickCallback(new ItemClickCallback() {
            @Override
            public void onClick(View view, Object data) {
                // The adapter's item data is cast to CommentInfo, so items must be of that type.
                reply((CommentInfo) data);
            }
        });
        listView.setAdapter(adapter);
        presenter = new CommentListPresenter(getContext(), panelCallback, topNewsInfo, sourceTag, newsType);
        // A new bind resets loaded, so the next show loads the new item's comments.
        loaded = false;
    }

    private void reply(CommentInfo comment) {
        // Without a CommentController, a tap on a comment does nothing.
        if (commentController != null) {
            CommentAtInfo target = new CommentAtInfo();
            target.setUserid(comment.getUserid());
            target.setUsername(comment.getUsername());
            // The tapped comment's author becomes the reply target before the dialog opens.
            commentController.setReplyInfo(commentType, true, null, target);
            commentController.showCommentDialog();
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // The first show loads, and later shows only make the panel visible. After onLoadFailed,
        // the next show loads again. loaded is set before load, so repeated shows while a request
        // runs do not start another.
        if (!loaded && presenter != null) {
            loaded = true;
            emptyView.setText("加载中...");
            presenter.setPageIndex("0").load();
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addComment(CommentInfo commentInfo, TopNewsInfo topNewsInfo) {
        if (adapter != null) {
            adapter.addComment(commentInfo, topNewsInfo);
            // The status text hides once a comment is added, since the list is no longer empty.
            emptyView.setVisibility(GONE);
        }
    }

    public void removeComment(CommentInfo commentInfo) {
        if (adapter != null) {
            adapter.removeComment(commentInfo);
        }
    }

    public void updateComment(String url, CommentInfo commentInfo) {
        if (adapter != null) {
            adapter.updateComment(url, commentInfo);
        }
    }

    public void setCommentDialogPresenter(CommentController commentController) {
        this.commentController = commentController;
    }

    private final CommentViewCallback panelCallback = new CommentViewCallback() {
        @Override
        public void onFirstPageLoaded(ReviewInfo reviewInfo) {
            if (reviewInfo != null) {
                // A null ReviewInfo leaves the adapter's contents as they were; the count check
                // below still runs.
                adapter.setReviewInfo(reviewInfo, true);
            }
            // An empty adapter shows the no-comments placeholder; otherwise the status text is
            // cleared and hidden.
            emptyView.setText(adapter.getCount() == 0 ? "暂无评论" : "");
            emptyView.setVisibility(adapter.getCount() == 0 ? VISIBLE : GONE);
        }

        @Override
        public void onLoadFailed() {
            // Clearing loaded lets the next show retry the first page.
            loaded = false;
            emptyView.setText("加载失败");
            emptyView.setVisibility(VISIBLE);
        }
    };
}

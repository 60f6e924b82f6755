/*
 * A ListView with a text footer that drives paging. A footer tap, or reaching the last item when
 * auto-load is on, calls startLoadMore, which calls the listener's onLoadMore once and sets
 * loading until the owner calls stopLoadMore. The footer text follows the pull-load and loading
 * flags through updateFooter, which each state setter calls.
 */
package com.cyralin.eastfirst.common.view.widget.stickylistheaders;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.fasteastnews.R;

/**
 * A list with a load-more footer. With pull-load on, a tap on the footer (or, with auto-load,
 * reaching the last row) asks the listener for the next page; with it off the footer shows the
 * load-more hint.
 */
public class XStickyListHeadersView extends ListView {

    private final TextView footer;
    private XListView.IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean autoLoadEnable;
    /**
     * Blocks repeated onLoadMore calls while a page is in flight, since onScroll fires again and
     * again while the bottom is in view.
     */
    private boolean loading;
    private String loadMoreHint = "";

    public XStickyListHeadersView(Context context) {
        this(context, null);
    }

    public XStickyListHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setId(R.id.tv_load_more);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 24, 0, 24);
        footer.setTextColor(Color.parseColor("#999999"));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Added in the constructor, before any adapter, and not selectable; it counts as one item
        // in totalItemCount.
        addFooterView(footer, null, false);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the footer, so a list holding only the footer (total 1)
                // never auto-loads. With 10 rows plus the footer, first item 5 and 6 visible gives
                // 11 >= 11, and a load starts.
                if (autoLoadEnable && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
        updateFooter();
    }

    private void startLoadMore() {
        // When pull-load is off, no listener is set, or a load is already running, taps and
        // scrolls do nothing and loading stays false.
        if (pullLoadEnable && !loading && listener != null) {
            loading = true;
            updateFooter();
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        // With pull-load off, the footer shows loadMoreHint, which is empty by default.
        if (!pullLoadEnable) {
            footer.setText(loadMoreHint);
        } else {
            footer.setText(loading ? "正在加载..." : "加载更多");
        }
    }

    public void setLoadMoreHint(String hint) {
        this.loadMoreHint = hint;
        updateFooter();
    }

    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        this.autoLoadEnable = enable;
    }

    public void setXListViewListener(XListView.IXListViewListener listener) {
        this.listener = listener;
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }
}

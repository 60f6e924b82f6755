/*
 * Extends ListView with pull-to-refresh and load-more. onTouchEvent grows a header as the finger
 * drags down at the top; on release it either starts a refresh (header at least refreshHeight) or
 * collapses the header. The footer starts loading on a tap or, with auto-load on, from onScroll.
 * Both paths set a flag (refreshing or loading) and call the listener once, and the owner must
 * call stopRefresh or stopLoadMore to clear it. Loading is refused while refreshing. The footer is
 * added by setAdapter, so it only exists once an adapter is set.
 */
package com.cyralin.eastfirst.common.view.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that refreshes when pulled down at its top (a header shows the state and the last
 * refresh time) and loads more from a footer at its end, by a tap or, when auto-load is on, when
 * the end scrolls into view.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** What the owner does when the list asks for newer or more items. */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Finger travel is divided by this before it becomes header height: a 90 px drag grows the
     * header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final LinearLayout headerView;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView notifyText;
    private final LinearLayout footerView;
    private final TextView footerHint;
    /**
     * Header height, 60 dp in pixels, that a pull must reach to trigger a refresh and that the
     * header keeps while refreshing. At density 3 it is 180 px, which takes about 324 px of finger
     * travel.
     */
    private final int refreshHeight;

    private IXListViewListener listener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean autoLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private String loadMoreHint = "点击加载更多";
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        int pad = (int) (8 * density);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerHint.setGravity(Gravity.CENTER);
        headerTime = new TextView(context);
        headerTime.setGravity(Gravity.CENTER);
        headerTime.setTextSize(12);
        headerView.addView(headerHint);
        headerView.addView(headerTime);
        // headerView has no parent yet, so setHeaderHeight creates its layout params here, and the
        // header starts collapsed.
        setHeaderHeight(0);
        notifyText = new TextView(context);
        notifyText.setGravity(Gravity.CENTER);
        notifyText.setPadding(pad, pad, pad, pad);
        notifyText.setBackgroundColor(0xFFDCEBFA);
        notifyText.setTextColor(0xFF3E8FE8);
        notifyText.setVisibility(GONE);
        LinearLayout headerBox = new LinearLayout(context);
        headerBox.setOrientation(LinearLayout.VERTICAL);
        headerBox.addView(headerView);
        headerBox.addView(notifyText);
        // The header and the notify text sit in one box, added as a single non-selectable header
        // view, so getHeaderViewsCount counts them as one.
        addHeaderView(headerBox, null, false);

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerHint = new TextView(context);
        footerHint.setGravity(Gravity.CENTER);
        footerHint.setPadding(pad, pad * 2, pad, pad * 2);
        footerView.addView(footerHint);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // The list is its own scroll listener; a later setOnScrollListener call replaces it and
        // stops auto-load.
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The footer is added once, before the adapter, so that the list wraps the adapter.
        if (getFooterViewsCount() == 0) {
            // Added only when no footer exists yet, so repeated setAdapter calls do not stack
            // footers.
            addFooterView(footerView, null, false);
        }
        updateFooter();
        super.setAdapter(adapter);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Collapses the header even during a refresh, but refreshing stays set, and blocks
            // load-more, until stopRefresh.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        updateFooter();
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoadEnable = enable;
    }

    /** The footer's text when there is nothing more to load. */
    public void setLoadMoreHint(String hint) {
        loadMoreHint = hint;
        updateFooter();
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    /** Shows the message under the header (for instance how many items came in). */
    public void showNotifyText(boolean show, String message) {
        notifyText.setText(message);
        notifyText.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            // Each message that is shown gets its own hide task, posted 2000 ms later.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyText.setVisibility(GONE);
                }
            }, 2000);
        }
    }

    /** Shows the refreshing header and asks the owner for newer items. */
    public void autoRefresh() {
        if (!pullRefreshEnable || refreshing) {
            return;
        }
        setSelection(0);
        startRefresh();
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        updateFooter();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerHint.setText("正在刷新...");
        // Without a listener, the header stays expanded and refreshing stays true until
        // stopRefresh.
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || refreshing) {
            return;
        }
        loading = true;
        updateFooter();
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void updateFooter() {
        if (loading) {
            footerHint.setText("正在加载...");
        } else {
            footerHint.setText(pullLoadEnable ? "加载更多" : loadMoreHint);
        }
        // The footer is visible only while pull-load is on or a load is running. After pull-load
        // is turned off, it hides once stopLoadMore clears loading.
        footerView.setVisibility(pullLoadEnable || loading ? VISIBLE : GONE);
        footerHint.setVisibility(footerView.getVisibility());
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        }
        // Clamps to zero, so pushing back up past the top collapses the header instead of giving
        // it a negative height.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams() == null ? 0 : headerView.getLayoutParams().height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a move that arrives without a preceding down, so the first delta is zero
                // instead of a jump measured from -1.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Once the header is open, upward moves (negative delta) also land here and shrink
                // it. At the top with the header closed, only a downward move opens it.
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    headerHint.setText(getHeaderHeight() >= refreshHeight ? "松开刷新数据" : "下拉刷新");
                    setSelection(0);
                    // Consuming the move keeps the list from scrolling while the header is
                    // dragged.
                    return true;
                }
                break;
            default:
                // Any other action, such as up or cancel, ends the gesture and decides between
                // refresh and collapse.
                lastY = -1;
                if (pullRefreshEnable && !refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the header box and the footer, so load-more waits for at least one
        // adapter row. With 20 rows the total is 22, and first item 15 with 7 visible reaches 22
        // and loads.
        if (autoLoadEnable && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            startLoadMore();
        }
    }
}

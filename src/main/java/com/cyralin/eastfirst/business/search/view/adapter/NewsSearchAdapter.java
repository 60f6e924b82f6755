/*
 * Keeps the result rows and the highlight words in its own lists; reset, addPage and setError
 * change them and the footer flags, and each then calls notifyDataSetChanged so the list reads
 * getCount and getItemViewType again. The footer always sits at index results.size(), after the
 * last result. getView hands each row to a holder's static bind method chosen by view type, and
 * gives the footer the error and hasMore flags and the retry listener.
 */
package com.cyralin.eastfirst.business.search.view.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cyralin.eastfirst.business.search.adapter.holder.LoadMoreViewHolder;
import com.cyralin.eastfirst.business.search.adapter.holder.NoImageNewsViewHolder;
import com.cyralin.eastfirst.business.search.adapter.holder.TopNewsItemViewHolder;
import com.cyralin.eastfirst.business.search.adapter.holder.VideoSmallItemViewHolder;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: a text row, a row with a picture or a video row per result, the words in red,
 * and a footer that loads the next page, offers a retry or tells that no more follow.
 */
public class NewsSearchAdapter extends BaseAdapter {

    /**
     * These must stay 0 to 3, because getViewTypeCount returns 4 and the list recycles rows by
     * these numbers.
     */
    static final int TYPE_NO_IMAGE = 0;
    static final int TYPE_IMAGE = 1;
    static final int TYPE_VIDEO = 2;
    static final int TYPE_FOOTER = 3;

    private final List<NewsSearchInfo.NewsData> results = new ArrayList<>();
    private final List<String> keywords = new ArrayList<>();
    private final SearchListCallbacks.OnRetryListener retryListener;
    private boolean hasMore;
    private boolean error;

    public NewsSearchAdapter(SearchListCallbacks.OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Starts a new search by dropping all rows and flags. With no results and no error the list
     * then shows nothing, not even the footer.
     */
    public void reset(List<String> words) {
        results.clear();
        keywords.clear();
        keywords.addAll(words);
        hasMore = false;
        error = false;
        notifyDataSetChanged();
    }

    /** Adds a page; an empty page ends the list. */
    public void addPage(List<NewsSearchInfo.NewsData> page) {
        error = false;
        // A null or empty page sets hasMore to false, so the footer shows the end of the list
        // instead of asking for more.
        hasMore = page != null && !page.isEmpty();
        if (hasMore) {
            results.addAll(page);
        }
        notifyDataSetChanged();
    }

    public void setError() {
        error = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The footer is counted only when there are results or an error. 3 results give 4 rows
        // with the footer at position 3. No results with an error give 1 row, the footer alone. No
        // results and no error give 0 rows.
        return results.isEmpty() && !error ? 0 : results.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < results.size() ? results.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, because results.get at this index would be out of range.
        if (position == results.size()) {
            return TYPE_FOOTER;
        }
        NewsSearchInfo.NewsData data = results.get(position);
        // A video flag of "1" wins even when the result also has an image string.
        if ("1".equals(data.getIsvideo())) {
            return TYPE_VIDEO;
        }
        return data.getImgstr() != null && !data.getImgstr().isEmpty() ? TYPE_IMAGE : TYPE_NO_IMAGE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == TYPE_FOOTER) {
            return LoadMoreViewHolder.bindLoadMoreFooter(convertView, error, hasMore, retryListener);
        }
        NewsSearchInfo.NewsData data = results.get(position);
        if (type == TYPE_VIDEO) {
            return VideoSmallItemViewHolder.bindVideoSmallItem(data, convertView, parent);
        }
        if (type == TYPE_IMAGE) {
            return TopNewsItemViewHolder.bindTopNewsItem(type, data, convertView, keywords);
        }
        return NoImageNewsViewHolder.bindNoImageView(type, data, convertView, keywords);
    }
}

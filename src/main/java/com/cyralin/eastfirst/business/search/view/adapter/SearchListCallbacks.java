package com.cyralin.eastfirst.business.search.view.adapter;

/**
 * Callbacks of the search result list.
 */
public class SearchListCallbacks {

    /** Asked by the footer for the next page of results. */
    public interface OnRetryListener {
        void loadMore();
    }
}

/*
 * Installs a scroll listener that scans the visible rows on every scroll callback and reports ad
 * entities to PhotoEndAdManager the first time each one appears.
 */
package com.cyralin.eastfirst.business.newsdetail.data.model.helper;

import android.widget.AbsListView;

import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.PhotoEndAdManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches a list while it scrolls and reports each ad row once when it first comes into view.
 */
public class ExposureTracker<T> {

    /**
     * Entities already reported. HashSet.add returns false for an entity already present, which
     * suppresses repeats according to the entity's equals and hashCode.
     */
    private final Set<NewsEntity> exposed = new HashSet<>();

    public void bind(final AbsListView listView, final List<NewsEntity> items) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                // Stops at the end of items even when the list counts more visible rows than items
                // holds.
                for (int i = first; i < first + visibleCount && i < items.size(); i++) {
                    NewsEntity entity = items.get(i);
                    if (AdEntityChecker.isAdEntity(entity) && exposed.add(entity)) {
                        // getChildAt takes an index among the visible children: with first 5 and i
                        // 7, the row is child 2.
                        PhotoEndAdManager.getInstance(view.getContext()).onAdExposed(entity, view.getChildAt(i - first), null);
                    }
                }
            }
        });
    }
}

package com.cyralin.eastfirst.business.newsdetail.view.listener;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

/**
 * Taps and exposures of the news entries shown on a detail screen (the album's recommend page).
 */
public interface NewsEntityListener {
    void onEntityClick(NewsEntity newsEntity);

    void onEntityExposed(NewsEntity entity);
}

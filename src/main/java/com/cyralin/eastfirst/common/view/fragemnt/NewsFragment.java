package com.cyralin.eastfirst.common.view.fragemnt;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * A view that shows ads: it is told the ad share and given the ads loaded for it.
 */
public interface NewsFragment {
    void onAdStatus(int profit);

    void onAdLoaded(List<NewsEntity> ads);
}

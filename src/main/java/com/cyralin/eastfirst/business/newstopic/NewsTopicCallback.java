package com.cyralin.eastfirst.business.newstopic;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * The topic screen as NewsTopicLoader and NewsTopicCommentController see it.
 */
public interface NewsTopicCallback {
    void showLoading();

    void hideLoading();

    /** A null list means the topic could not be loaded. */
    void onTopicLoaded(List<NewsEntity> newsEntityList, String topic, String singleImage);

    void openMoreComment();

    /** The collect action. */
    void toggleFavorite();

    /** Reload the reviews. */
    void reloadReviews();
}

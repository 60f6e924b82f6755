package com.cyralin.eastfirst.business.newsdetail.presentation.presenter;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.List;

/**
 * Between NewsDetailPresenter and the detail screen it drives.
 */
public interface NewsDetailContract {

    /** Action codes for View.onActionRequested and NewsDetailPresenter.onActionRequested. */
    int ACTION_SHARE = 1;
    /** Show or hide the bars as the image mode says. */
    int ACTION_IMAGE_MODE = 2;

    interface View {
        void onStart();

        void onActionRequested(int action);

        void onPositionSelected(int position);

        void onSourceChanged(int index);

        void onRefreshViews(int lock);

        void onPageReset();

        void onCountChanged(int number);

        void onReturn();

        void onLoadFinished();

        void showLoading();

        void hideLoading();

        void showFailLayout(int lock);

        void hideFailLayout();

        void onSyncFinished();

        void onAdsLoaded(List<NewsEntity> adList);

        void onRecommendReady();

        void onRecommendError();

        void onRecommendEmpty();

        void showBottomBar();

        void hideBottomBar();

        void showConfigDialog();

        void onCommentBarShow();
    }
}

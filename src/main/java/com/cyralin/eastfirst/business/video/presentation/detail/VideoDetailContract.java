/*
 * Declares the contract for the video detail screen: its presenter takes only lifecycle callbacks,
 * and its view shows a list of relevant videos and hands out its Activity.
 */
package com.cyralin.eastfirst.business.video.presentation.detail;

import android.app.Activity;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.presentation.lifecycle.LifecycleCallbacks;

import java.util.List;

// ================================================================================================
// 视频
// ================================================================================================
public interface VideoDetailContract {

    interface VideoDetailPresenter extends LifecycleCallbacks {

    }

    interface VideoDetailView {
        void showRelevantVideos(List<NewsEntity> videoList);
        Activity getActivity();
    }
}

package com.cyralin.eastfirst.business.video.presentation.detail;

import com.cyralin.eastfirst.common.presentation.lifecycle.LifecycleCallbacks;

/**
 * Presenter of a video channel's list (VideoListPresenter); its view is VideoListView.
 */
public interface VideoListContract extends LifecycleCallbacks {
}

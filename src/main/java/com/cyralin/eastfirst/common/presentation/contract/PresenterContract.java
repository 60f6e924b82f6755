/*
 * Pairs an activity-backed view with a presenter whose lifecycle follows the view's create, resume
 * and destroy callbacks.
 */
package com.cyralin.eastfirst.common.presentation.contract;

import android.app.Activity;

import com.cyralin.eastfirst.common.presentation.lifecycle.LifecycleCallbacks;

public interface PresenterContract {

    interface ActivityView {
        void showNewsPushHintDialog();

        /**
         * 获取Activity
         */
        Activity getActivity();

        /**
         * 设置Presenter
         */
        void setPresenter(ActivityPresenter presenter);
    }

    interface ActivityPresenter extends LifecycleCallbacks {

    }

}

package com.cyralin.eastfirst.common.view.fragemnt;

/**
 * The splash screen's side of the ad presenter.
 */
public interface AdFragmentCallback extends NewsFragment {
}

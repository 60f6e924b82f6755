package com.cyralin.eastfirst.business.video.view.activity;

import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;

/**
 * Video page: the page of the video item given as "topNewsInfo", played by the WebView.
 */
public class WebViewForVideoActivity extends NewsDetailHardwareActivity {
}

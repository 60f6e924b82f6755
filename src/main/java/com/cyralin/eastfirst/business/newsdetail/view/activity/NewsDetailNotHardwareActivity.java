package com.cyralin.eastfirst.business.newsdetail.view.activity;

/**
 * Article page drawn in software (the manifest turns hardware acceleration off for it).
 */
public class NewsDetailNotHardwareActivity extends NewsDetailHardwareActivity {
}

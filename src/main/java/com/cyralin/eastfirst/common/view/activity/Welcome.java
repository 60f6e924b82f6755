/*
 * An activity that only shows the activity_welcome layout.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cyralin.fasteastnews.R;

/**
 * 欢迎页
 */
public class Welcome extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }
}

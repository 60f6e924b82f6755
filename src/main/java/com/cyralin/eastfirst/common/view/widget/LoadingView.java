package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyralin.fasteastnews.R;

/**
 * The full-page state of a list while it has nothing to show: loading, or no network (tap to
 * retry). Gone once the list loaded.
 */
public class LoadingView extends TextView {

    public LoadingView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void onLoading() {
        setText(R.string.loading_view_loading);
        setVisibility(View.VISIBLE);
    }

    public void onLoadingSucess() {
        setVisibility(View.GONE);
    }

    public void onNonetwork() {
        setText(R.string.loading_view_no_network);
        setVisibility(View.VISIBLE);
    }
}

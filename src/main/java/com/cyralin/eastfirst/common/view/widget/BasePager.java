package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.view.View;

/**
 * One page of a pager: its root view.
 */
public class BasePager {

    protected Context context;
    public View rootView;

    public BasePager(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }
}

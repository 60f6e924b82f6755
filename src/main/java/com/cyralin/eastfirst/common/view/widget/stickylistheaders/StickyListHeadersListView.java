package com.cyralin.eastfirst.common.view.widget.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of a topic page. Rows that start a section carry their heading themselves (see
 * NewsTopicAdapter), so this is a plain ListView.
 */
public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context) {
        super(context);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.cyralin.eastfirst.common.view;

import android.view.View;

/**
 * Told that an item of a list, pager or dialog was tapped, with the item's data.
 */
public interface ItemClickCallback {

    void onClick(View view, Object data);
}

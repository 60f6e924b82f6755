package com.cyralin.common.base;

import android.content.Context;

/**
 * Base of the preference holders; subclasses name their store.
 */
public class PreferenceBase {

    protected Context context;
    protected String preferenceName;

    public PreferenceBase(Context context) {
        this.context = context;
    }
}

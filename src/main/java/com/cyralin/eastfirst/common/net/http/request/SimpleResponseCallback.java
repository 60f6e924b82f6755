package com.cyralin.eastfirst.common.net.http.request;

import android.content.Context;

/**
 * A ResponseCallback that only lets the request run: the answer is not needed.
 */
public class SimpleResponseCallback extends ResponseCallback {

    public SimpleResponseCallback(Context context) {
        super(context);
    }

    @Override
    public void onSuccess(String response) {
    }
}

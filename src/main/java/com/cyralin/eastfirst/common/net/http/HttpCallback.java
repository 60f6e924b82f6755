package com.cyralin.eastfirst.common.net.http;

/**
 * Told the outcome of an old-style request.
 */
public interface HttpCallback {

    void onSuccess(Object result);

    void onFailure(int code);
}

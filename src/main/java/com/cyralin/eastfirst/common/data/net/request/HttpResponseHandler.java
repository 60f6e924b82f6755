/*
 * Base for turning a POST answer into a result. handle, reached from HttpParams, parses the text
 * into a JSONObject and passes it to the subclass's parseResponse. That method can then report
 * through onSuccess or onFailure, which both forward to the HttpCallback when one was given.
 */
package com.cyralin.eastfirst.common.data.net.request;

import android.content.Context;

import com.cyralin.eastfirst.common.net.http.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON answer of an HttpParams post through parseResponse; an answer that is no JSON
 * object fails with code -1.
 */
public abstract class HttpResponseHandler {

    protected Context context;
    protected HttpParams params;
    private HttpCallback callback;

    public HttpResponseHandler(Context context, HttpParams params, HttpCallback callback) {
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    public abstract void parseResponse(JSONObject response) throws JSONException;

    void handle(String response) {
        try {
            parseResponse(new JSONObject(response));
        } catch (JSONException e) {
            onFailure(-1);
        }
    }

    public void onSuccess(Object result) {
        // With no callback, results are dropped without notice.
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public void onFailure(int code) {
        if (callback != null) {
            callback.onFailure(code);
        }
    }
}

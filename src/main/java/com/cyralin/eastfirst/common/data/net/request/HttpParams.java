/*
 * Holds a url, its form fields and a Context so that a caller can send one POST and route the text
 * answer to an HttpResponseHandler. execute passes the fields to PostRequest. A successful answer
 * goes to handler.handle, which parses it, and a failure code goes straight to handler.onFailure.
 */
package com.cyralin.eastfirst.common.data.net.request;

import android.content.Context;

import com.cyralin.eastfirst.common.net.http.request.PostRequest;
import com.cyralin.eastfirst.common.net.http.request.ResponseCallback;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A form post whose JSON answer goes to an HttpResponseHandler.
 */
public class HttpParams {

    private Context context;
    private String url;
    private List<NameValuePair> params;

    public HttpParams(Context context, String url, List<NameValuePair> params) {
        this.context = context;
        this.url = url;
        this.params = params;
    }

    public void execute(final HttpResponseHandler handler) {
        // A new PostRequest is built on each call, so execute can send the same fields again.
        new PostRequest(context, url, params).execute(new ResponseCallback(context) {
            @Override
            public void onSuccess(String response) {
                handler.handle(response);
            }

            @Override
            public void onFailure(int code) {
                handler.onFailure(code);
            }
        });
    }
}

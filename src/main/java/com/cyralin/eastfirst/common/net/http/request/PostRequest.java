/*
 * Changes only how the request is built: the parameters become a form body posted to the same
 * address, and execute from GetRequest sends it.
 */
package com.cyralin.eastfirst.common.net.http.request;

import android.content.Context;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import org.apache.http.NameValuePair;

/**
 * Posts its parameters as a form; the answer reaches the ResponseCallback as with GetRequest.
 */
public class PostRequest extends GetRequest {

    private List<NameValuePair> params;

    public PostRequest(Context context, String url, List<NameValuePair> params) {
        super(context, url);
        this.params = params;
    }

    @Override
    protected Request buildRequest() {
        FormBody.Builder form = new FormBody.Builder();
        // A null parameter list posts an empty form.
        if (params != null) {
            for (NameValuePair pair : params) {
                // Pairs with a null value are left out of the form entirely.
                if (pair.getValue() != null) {
                    form.add(pair.getName(), pair.getValue());
                }
            }
        }
        return new Request.Builder().url(url).post(form.build()).build();
    }
}

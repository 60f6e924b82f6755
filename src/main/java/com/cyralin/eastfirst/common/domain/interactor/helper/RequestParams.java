/*
 * Turns the common parameters into a new HashMap on each call, replacing a null value with an
 * empty string so the key is still sent; a later pair with the same name would overwrite an
 * earlier one.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The common parameters (CommonParamsHelper) as a form map for a request.
 */
public class RequestParams {

    public static Map<String, String> build(Context context) {
        List<NameValuePair> pairs = new ArrayList<>();
        new CommonParamsHelper().addCommonParams(context, pairs);
        Map<String, String> params = new HashMap<>();
        for (NameValuePair pair : pairs) {
            params.put(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        return params;
    }
}

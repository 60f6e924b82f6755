/*
 * Sends a POST to ApiUrls.mipushStatUrl carrying the device identifier from AppInfo and a mid
 * supplied by the caller, plus the shared parameters added by the inherited addCommonParams.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.common.net.http.request.PostRequest;
import com.cyralin.eastfirst.common.net.http.request.SimpleResponseCallback;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceStatReporter extends CommonParamsHelper {

    /**
     * 上传 ime 与 mid 等信息
     */
    public void reportDeviceAndMid(Context context, String mid) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("ime", AppInfo.getImei(context)));
        params.add(new BasicNameValuePair("mid",mid));
        // The common parameters are added after ime and mid, so they follow those two entries in
        // the request's parameter list.
        addCommonParams(context, params);
        String url = ApiUrls.mipushStatUrl;
        PostRequest request = new PostRequest(context, url, params);
        // The response is handled by a SimpleResponseCallback built on the same context; nothing
        // is returned to the caller.
        request.execute(new SimpleResponseCallback(context));
    }

}

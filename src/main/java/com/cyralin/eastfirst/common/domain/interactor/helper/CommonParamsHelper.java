/*
 * Appends the four fixed report parameters to a caller's list, keeping what is already there; the
 * os value is "Android" joined to the OS version with no space, and calling it twice adds each
 * pair twice.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.BaseApplication;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * Adds the parameters every report carries: channel qid, app and OS version, device id.
 */
public class CommonParamsHelper {

    public void addCommonParams(Context context, List<NameValuePair> params) {
        params.add(new BasicNameValuePair("qid", BaseApplication.mQID));
        params.add(new BasicNameValuePair("version", AppInfo.getVersionName(context)));
        params.add(new BasicNameValuePair("os", "Android" + AppInfo.getOsVersion()));
        params.add(new BasicNameValuePair("deviceid", AppInfo.getDeviceId(context)));
    }
}

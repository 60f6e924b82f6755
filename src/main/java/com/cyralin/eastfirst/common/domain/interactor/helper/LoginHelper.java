/*
 * Sends a login request for a third-party login name and hands the server's reply to a
 * caller-supplied callback. requestLogin packs the name, the login type and the app version into
 * form pairs and wraps them with the login URL in HttpParams. It then executes that request with a
 * LoginResponseHandler, which reads the JSON stat field to choose between the success and failure
 * paths.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;

import com.cyralin.common.utils.AppInfo;

import com.cyralin.eastfirst.common.net.http.HttpCallback;
import com.cyralin.eastfirst.common.data.net.request.HttpParams;
import com.cyralin.eastfirst.common.data.net.request.HttpResponseHandler;
import com.cyralin.eastfirst.config.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆助手类
 */
public class LoginHelper {

	/**
	 * 登陆
	 * 
	 * @param context
	 *            上下文
	 * @param thirdLoginName
	 *            登陆名
	 * @param loginType
	 *            登陆类型
	 * @param callback
	 *            回调方法
	 */
	
	public void requestLogin(Context context, String thirdLoginName,
			int loginType, HttpCallback callback) {
		List params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginname", thirdLoginName));
		// The int type is sent as its decimal text, e.g. 2 becomes "2".
		params.add(new BasicNameValuePair("usertype", "" + loginType));
		params.add(new BasicNameValuePair("appVer", AppInfo.getVersionName(context)));

		String url = ApiUrls.loginUrl;
		HttpParams para = new HttpParams(context, url, params);
		HttpResponseHandler responseHandler = new LoginResponseHandler(
				context, para, callback);
		para.execute(responseHandler);
	}

	class LoginResponseHandler extends HttpResponseHandler {

		public LoginResponseHandler(Context context, HttpParams params,
				HttpCallback callback) {
			super(context, params, callback);
		
		}

		@Override
		public void parseResponse(JSONObject response) throws JSONException {
			// A reply without a stat field makes getInt throw JSONException before either callback
			// path runs.
			int stat = response.getInt("stat");
			// Both 0 and 1 count as success, and the stat value is passed on so the callback can
			// tell them apart; any other value, e.g. -1, goes to onFailure.
			if (stat == 1||stat==0) {
				onSuccess(stat);
			} else {
				onFailure(stat);
			}
		}

	}


}

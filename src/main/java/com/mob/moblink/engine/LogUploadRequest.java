/*
 * Sends a URL to ApiClient.logUrl() inside an encrypted envelope. App and device details, the url
 * and an optional mobId go into a map, which is serialised to JSON and passed through
 * ApiClient.encrypt. The encrypted bytes travel Base64-encoded as the single form field "m", and a
 * CRC32 of the same bytes goes in the Sign header. A JSON reply with status 200 delivers 1 with
 * null; an empty, unparsable or non-200 reply delivers 0 with a Throwable holding the raw reply.
 */
package com.mob.moblink.engine;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.Data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传log
 */
final class LogUploadRequest extends BaseRequest {

	private final Handler.Callback callback;
	private final String url;
	private final String mobId;

	LogUploadRequest(String tag, Handler.Callback callback, String url, String mobId) {
		super(tag);
		this.callback = callback;
		this.url = url;
		this.mobId = mobId;
	}

	@Override
	protected void onError(Throwable t) {
		ApiClient.deliver(0, t, callback);
	}

	@Override
	protected void execute() throws Throwable {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("appkey", ApiClient.appKey);
		map.put("url", url);
		map.put("apppkg", ApiClient.deviceInfo.getPackageName());
		map.put("appver", ApiClient.deviceInfo.getAppVersionName());
		map.put("sdkver", 100);
		map.put("plat", 1);
		map.put("networktype", ApiClient.deviceInfo.getDetailNetworkTypeForStatic());
		map.put("sysver", ApiClient.deviceInfo.getOSVersionName());
		map.put("carrier", ApiClient.deviceInfo.getCarrier());
		map.put("duid", ApiClient.deviceId);
		// An empty or null mobId leaves the "mobid" key out entirely, so the server never gets a
		// blank value.
		if (!TextUtils.isEmpty(mobId)) {
			map.put("mobid", mobId);
		}

		byte[] bytes = ApiClient.encrypt(ApiClient.json.fromHashMap(map));
		// NO_WRAP keeps the Base64 text on one line with no line breaks inside the form field.
		String des = Base64.encodeToString(bytes, Base64.NO_WRAP);
		// The signature covers the encrypted bytes, not the JSON or the Base64 text, so it must
		// come from the same array that was encoded.
		String sign = Data.CRC32(bytes);

		ArrayList<KVPair<String>> fields = new ArrayList<KVPair<String>>();
		fields.add(new KVPair<String>("m", des));

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("User-Identity", ApiClient.userIdentity));
		headers.add(new KVPair<String>("Sign", sign));

		NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
		timeOut.readTimout = ApiClient.config.getTimeout() * 1000;
		timeOut.connectionTimeout = ApiClient.config.getTimeout() * 1000;

		String data = ApiClient.network.httpPost(ApiClient.logUrl(), fields, null, headers, timeOut);
		Logger.get().e("uploadLog : "+data);

		// An empty or null reply skips parsing and falls through to the failure below.
		if (!TextUtils.isEmpty(data)) {
			HashMap<String, Object> hashMap = ApiClient.json.fromJson(data);
			if ((hashMap != null && hashMap.containsKey("status"))
					&& "200".equals(String.valueOf(hashMap.get("status")))) {
				ApiClient.deliver(1, null, callback);
				return;
			}
		}
		// Reached for an empty reply, an unparsable reply, a missing status or any status other
		// than 200.
		ApiClient.deliver(0, new Throwable(data), callback);
	}

}

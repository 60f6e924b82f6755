/*
 * Asks the server for the address to restore by posting plain form fields (app key, OS version,
 * platform, status, device id, network type, model and app version) to ApiClient.restoreUrl(). The
 * reply must be JSON with status 200 and a "res" map whose "url" is non-null; that url is then
 * delivered with code 1 as a string. An empty, malformed or non-200 reply delivers 0 with a
 * Throwable carrying the raw reply. Unlike the config request, nothing is written to
 * ApiClient.config.
 */
package com.mob.moblink.engine;

import android.os.Handler;
import android.text.TextUtils;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取应用程序的实际地址
 */
final class SceneRestoreRequest extends BaseRequest {

	private final Handler.Callback callback;
	private final int status;

	SceneRestoreRequest(String tag, Handler.Callback callback, int status) {
		super(tag);
		this.callback = callback;
		this.status = status;
	}

	@Override
	protected void onError(Throwable t) {
		ApiClient.deliver(0, t, callback);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void execute() throws Throwable {
		ArrayList<KVPair<String>> fields = new ArrayList<KVPair<String>>();
		fields.add(new KVPair<String>("appkey", ApiClient.appKey));
		fields.add(new KVPair<String>("sysver", ApiClient.deviceInfo.getOSVersionName()));
		fields.add(new KVPair<String>("plat", "1"));
		// The int flag is sent as decimal text, so 2 becomes "2".
		fields.add(new KVPair<String>("status", String.valueOf(status)));
		fields.add(new KVPair<String>("duid", ApiClient.deviceId));
		fields.add(new KVPair<String>("networktype", ApiClient.deviceInfo.getDetailNetworkTypeForStatic()));
		fields.add(new KVPair<String>("model", ApiClient.deviceInfo.getModel()));
		fields.add(new KVPair<String>("appver", ApiClient.deviceInfo.getAppVersionName()));

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("User-Identity", ApiClient.userIdentity));

		NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
		// Both timeouts are the config timeout times 1000, for example 5 gives 5000.
		timeOut.readTimout = ApiClient.config.getTimeout() * 1000;
		timeOut.connectionTimeout = ApiClient.config.getTimeout() * 1000;

		String data = ApiClient.network.httpPost(ApiClient.restoreUrl(), fields, null, headers, timeOut);
		Logger.get().e("getRestoreSceneData : "+data);

		if (TextUtils.isEmpty(data)) {
			ApiClient.deliver(0,new Throwable(data), callback);
			return;
		}
		HashMap<String, Object> hashMap = ApiClient.json.fromJson(data);
		if (hashMap == null || !hashMap.containsKey("status") || !hashMap.containsKey("res")) {
			ApiClient.deliver(0, new Throwable(data), callback);
		} else {
			// This local holds the reply's status text and hides the int field of the same name
			// within this block.
			String status = String.valueOf(hashMap.get("status"));
			if (!"200".equals(status)) {
				ApiClient.deliver(0, new Throwable(data), callback);
			} else {
				HashMap<String, Object> res = (HashMap<String, Object>) hashMap.get("res");
				// "res" must hold a non-null "url"; its value is converted with String.valueOf
				// before delivery.
				if (res == null || !res.containsKey("url") || res.get("url") == null) {
					ApiClient.deliver(0, new Throwable(data), callback);
				} else {
					ApiClient.deliver(1, String.valueOf(res.get("url")), callback);
				}
			}

		}
	}

}

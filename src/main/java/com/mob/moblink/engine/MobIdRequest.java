/*
 * Asks the server for a mobid for a given path, source and parameter map. The request map holds
 * those three values plus app and device details; it is serialised to JSON, encrypted by
 * ApiClient.encrypt, sent Base64-encoded as form field "m", and signed with a CRC32 of the
 * encrypted bytes in the Sign header. The POST goes to ApiClient.mobIdUrl() with both timeouts
 * derived from the config timeout. A 200 reply whose "res" holds a non-null mobid delivers 1 with
 * that value as a string; every other outcome delivers 0 with a Throwable carrying the raw reply.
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
 * 获取mobid
 */
final class MobIdRequest extends BaseRequest {

	private final Handler.Callback callback;
	private final String path;
	private final String source;
	private final HashMap<String, String> params;

	MobIdRequest(String tag, Handler.Callback callback, String path, String source, HashMap<String, String> params) {
		super(tag);
		this.callback = callback;
		this.path = path;
		this.source = source;
		this.params = params;
	}

	@Override
	protected void onError(Throwable t) {
		ApiClient.deliver(0, t, callback);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void execute() throws Throwable {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("appkey", ApiClient.appKey);
		map.put("path", path);
		map.put("source", source);
		// The params map is serialised nested inside the same JSON object, not as separate form
		// fields.
		map.put("params", params);
		map.put("apppkg", ApiClient.deviceInfo.getPackageName());
		map.put("appver", ApiClient.deviceInfo.getAppVersionName());
		// sdkver and plat go in as numbers inside the encrypted JSON.
		map.put("sdkver", 100);
		map.put("plat", 1);
		map.put("networktype", ApiClient.deviceInfo.getDetailNetworkTypeForStatic());
		map.put("sysver", ApiClient.deviceInfo.getOSVersionName());
		map.put("carrier", ApiClient.deviceInfo.getCarrier());
		map.put("duid", ApiClient.deviceId);

		byte[] bytes = ApiClient.encrypt(ApiClient.json.fromHashMap(map));
		String des = Base64.encodeToString(bytes, Base64.NO_WRAP);
		// Computed over the encrypted bytes, the same array that is Base64-encoded into "m".
		String sign = Data.CRC32(bytes);

		ArrayList<KVPair<String>> fields = new ArrayList<KVPair<String>>();
		fields.add(new KVPair<String>("m", des));

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("User-Identity", ApiClient.userIdentity));
		headers.add(new KVPair<String>("Sign", sign));

		NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
		timeOut.readTimout = ApiClient.config.getTimeout() * 1000;
		timeOut.connectionTimeout = ApiClient.config.getTimeout() * 1000;

		String data = ApiClient.network.httpPost(ApiClient.mobIdUrl(), fields, null, headers, timeOut);
		Logger.get().e("getMobID" + data);

		// An empty or null reply fails before any parsing.
		if (TextUtils.isEmpty(data)) {
			ApiClient.deliver(0,new Throwable(data), callback);
			return;
		}
		HashMap<String, Object> hashMap = ApiClient.json.fromJson(data);
		// Both "status" and "res" must be present; an answer missing either counts as failure.
		if (hashMap == null || !hashMap.containsKey("status") || !hashMap.containsKey("res")) {
			ApiClient.deliver(0, new Throwable(data), callback);
		} else {
			String status = String.valueOf(hashMap.get("status"));
			if (!"200".equals(status)) {
				ApiClient.deliver(0, new Throwable(data), callback);
			} else {
				HashMap<String, Object> res = (HashMap<String, Object>) hashMap.get("res");
				// "res" must contain a non-null mobid; any value is passed on through
				// String.valueOf, so a number 123 reaches the callback as "123".
				if (res == null || !res.containsKey("mobid") || res.get("mobid") == null) {
					ApiClient.deliver(0, new Throwable(data), callback);
				} else {
					ApiClient.deliver(1, String.valueOf(res.get("mobid")), callback);
				}
			}
		}
	}

}

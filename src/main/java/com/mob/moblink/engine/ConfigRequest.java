/*
 * Fetches remote configuration by posting plain form fields (app key, platform, OS and app
 * version, device id, network type and the status flag) to ApiClient.configUrl(), then writes the
 * reply into the shared ApiClient.config. Both timeouts for this call come from the current config
 * timeout, while a good reply can replace that timeout, the server URL, scheme, yyb flag and log
 * server URL for the requests that follow. The caller hears the outcome only through
 * ApiClient.deliver: 0 with a Throwable holding the raw reply for a malformed or non-200 answer, 1
 * with null once the config is stored. onError delivers 0 with the throwable it receives.
 */
package com.mob.moblink.engine;

import android.os.Handler;
import android.text.TextUtils;

import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.utils.ResHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 获取scheme配置和jlog配置
 */
final class ConfigRequest extends BaseRequest {

	private final Handler.Callback callback;
	private final boolean statusFlag;

	ConfigRequest(String tag, Handler.Callback callback, boolean statusFlag) {
		super(tag);
		this.callback = callback;
		this.statusFlag = statusFlag;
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
		fields.add(new KVPair<String>("plat", "1"));
		fields.add(new KVPair<String>("sysver", ApiClient.deviceInfo.getOSVersionName()));
		fields.add(new KVPair<String>("duid", ApiClient.deviceId));
		fields.add(new KVPair<String>("networktype", ApiClient.deviceInfo.getDetailNetworkTypeForStatic()));
		fields.add(new KVPair<String>("status", String.valueOf(statusFlag)));
		fields.add(new KVPair<String>("appver", ApiClient.deviceInfo.getAppVersionName()));

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		headers.add(new KVPair<String>("User-Identity", ApiClient.userIdentity));

		NetworkHelper.NetworkTimeOut timeOut = new NetworkHelper.NetworkTimeOut();
		// The config timeout is multiplied by 1000, so a stored value of 5 gives 5000 for both
		// read and connect timeouts.
		timeOut.readTimout = ApiClient.config.getTimeout() * 1000;
		timeOut.connectionTimeout = ApiClient.config.getTimeout() * 1000;

		String data = ApiClient.network.httpPost(ApiClient.configUrl(), fields, null, headers, timeOut);
		Logger.get().e("getConfig" + data);

		HashMap<String, Object> json = ApiClient.json.fromJson(data);
		// The reply must parse to a map with both "res" and "status", otherwise the whole raw text
		// becomes the failure message.
		if (json == null || !json.containsKey("res") || !json.containsKey("status")) {
			ApiClient.deliver(0, new Throwable(data), callback);
		} else {
			// String.valueOf turns an integer 200 or a string "200" into the same text, so either
			// form passes the next check.
			String status = String.valueOf(json.get("status"));
			if (!"200".equals(status)) {
				ApiClient.deliver(0, new Throwable(data), callback);
			} else {
				HashMap<String, Object> res = (HashMap<String, Object>) json.get("res");
				if (res == null) {
					ApiClient.deliver(0, new Throwable(data), callback);
					return;
				}
				// A missing "yyb" key yields the text "null", which Boolean.parseBoolean reads as
				// false.
				boolean yybEnabled = Boolean.parseBoolean(String.valueOf(res.get("yyb")));
				// String.valueOf gives the text "null" for a missing key, not a null reference, so
				// the host and port test below also checks the raw values.
				String host = String.valueOf(res.get("host"));
				String port = String.valueOf(res.get("port"));
				String scheme = String.valueOf(res.get("scheme"));
				String timeout = String.valueOf(res.get("timeout"));
				if (res.get("host") != null && res.get("port") != null && !TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
					String baseUrl = "http://" + host + ":" + port;
					ApiClient.config.setServerUrl(baseUrl);
				}
				ApiClient.config.setYybEnabled(yybEnabled);
				ApiClient.config.setScheme(scheme);
				// The new timeout only affects later requests, since this request already built
				// its timeouts.
				ApiClient.config.setTimeout(ResHelper.parseInt(timeout));
				// A reply without "assigns" still counts as success.
				if (!res.containsKey("assigns")) {
					ApiClient.deliver(1, null, callback);
				} else {
					HashMap<String, Object> assigns = (HashMap<String, Object>) res.get("assigns");
					// Every branch below delivers 1, so a missing or partial jlog entry never
					// fails the request; it only leaves the log server URL unchanged.
					if (assigns != null && assigns.containsKey("jlog")) {
						HashMap<String, Object> jlog = (HashMap<String, Object>) assigns.get("jlog");
						if (jlog != null && jlog.containsKey("host") && jlog.containsKey("port")) {
							String hostLog = String.valueOf(jlog.get("host"));
							String portLog = String.valueOf(jlog.get("port"));
							if (!TextUtils.isEmpty(hostLog) && !TextUtils.isEmpty(portLog)) {
								String baseUrlLog = "http://" + hostLog + ":" + portLog;
								ApiClient.config.setLogServerUrl(baseUrlLog);
							}
							ApiClient.deliver(1, null, callback);
						} else {
							ApiClient.deliver(1, null, callback);
						}
					} else {
						ApiClient.deliver(1, null, callback);
					}
				}
			}
		}
	}

}

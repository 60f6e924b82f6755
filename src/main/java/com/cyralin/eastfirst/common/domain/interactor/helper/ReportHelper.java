/*
 * Sends statistics and task reports to the server through the ApiService request call, as
 * fire-and-forget static methods. Every postRequest overload funnels into the Subscriber version,
 * supplying an HttpRequest (tagged or not) when no subscriber is given. The encoded variants
 * Base64 the payload first, and postWithAccid adds the account id. The status and install/open
 * logs build tab-separated records from device, account and preference data. Failures while
 * encoding are printed, and that report is dropped.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.ChannelUtils;
import com.cyralin.common.utils.RxSchedulers;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.data.net.api.HttpRequest;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.config.ShareDefaults;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.HttpTrace;
import com.cyralin.eastfirst.utils.LogUtils;
import com.cyralin.fasteastnews.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 日志上报帮助类
 */
@SuppressLint("NewApi")
public class ReportHelper {


	public static void postRequest(String url) {
		postRequest(url, new HashMap<String, String>(), new HttpRequest());
	}

	public static void postRequest(String url, Map<String, String> params) {
		postRequest(url, params,  new HttpRequest());
	}
	public static void postRequest(String url, Map<String, String> params,String tag) {
		postRequest(url, params, new HttpRequest(tag));
	}

	public static void postRequest(String url, Map<String, String> params,
								   Subscriber<String> callback) {
		// The request is subscribed on the scheduler from RxSchedulers and its results are
		// delivered on Schedulers.computation(), so the subscriber's callbacks run on a
		// computation thread.
		ApiServiceFactory.create(ApiService.class)
				.request(url, params)
				.subscribeOn(RxSchedulers.getScheduler())
				.observeOn(Schedulers.computation())
				.unsubscribeOn(Schedulers.computation())
				.subscribe(callback);
	}

	/**
	 * 将数据 base64 编码后拼接到 URL 上报
	 * 
	 * @param codeData 待编码的数据
	 */
	public static void postEncodedUrl(String codeData) {
		try {
			// NO_WRAP keeps the Base64 text on one line and it is URL-encoded (its +, / and =) before
			// it is appended to the URL; an encoding failure is only printed and nothing is posted.
			String code = Base64.encodeToString(
					codeData.getBytes("utf-8"), Base64.NO_WRAP);
			String url = ApiUrls.shareStatUrl + "?" + "code=" + URLEncoder.encode(code, "utf-8");

			postRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void postSimple(String url){
		postRequest(url);
	}

	/**
	 * 统计上报(通过base64编码)
	 * 
	 * @param url 上报地址
	 * @param code 待编码的数据
	 */
	public static void postEncodedCode(String url, String code) {
		try {
			List<NameValuePair> codeParam = new ArrayList<NameValuePair>();
			codeParam.add(new BasicNameValuePair("code", code));
			// The trace receives the plain text, while the posted value is Base64, sent as the
			// form field code without the URL encoding that postEncodedUrl applies.
			HttpTrace.traceCodeParams(url, codeParam);

			String codeBase64 = Base64.encodeToString(
					code.getBytes("utf-8"), Base64.NO_WRAP);

			Map<String, String> codeParams = new HashMap<String, String>();
			codeParams.put("code", codeBase64);

			postRequest(url, codeParams);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same as postEncodedCode, but passes the tag to HttpRequest(tag) instead of an untagged
	 * HttpRequest, as the "install" and "open" reports below do.
	 */
	public static void postEncodedCodeWithCallback(String url, String code,String tag) {
		try {
			List<NameValuePair> codeParam = new ArrayList<NameValuePair>();
			codeParam.add(new BasicNameValuePair("code", code));
			HttpTrace.traceCodeParams(url, codeParam);

			String codeBase64 = Base64.encodeToString(
					code.getBytes("utf-8"), Base64.NO_WRAP);

			Map<String, String> codeParams = new HashMap<String, String>();
			codeParams.put("code", codeBase64);

			postRequest(url, codeParams,tag);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 任务统计(读新闻任务带重试机制)
	 * 
	 * @param url 上报地址
	 */
	public static void postWithRetry(String url) {
		// Only the read-news task URL gets a RetrySubscriber; any other URL, including null, falls
		// through to the default HttpRequest with no retry.
		if (ApiUrls.readNewsTaskUrl.equals(url)) {
			postWithAccid(url, new RetrySubscriber());
		} else {
			postWithAccid(url,null);
		}
	}

	/**
	 * 带 accid 参数的任务统计
	 * 
	 * @param url 上报地址
	 * @param callback 回调，为空时使用默认回调
	 */
	public static void postWithAccid(String url,
									 Subscriber<String> callback) {
		AccountManager am = AccountManager.getInstance(AppUtils
				.getContext());
		// A logged-out user reports accid "0"; a logged-in user reports the stored accid.
		String accId = "0";
		if (am.isLoggedIn()) {
			accId = am.getAccid();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("accid", accId);

		List<NameValuePair> accParam = new ArrayList<NameValuePair>();
		accParam.add(new BasicNameValuePair("accid", accId));
		HttpTrace.traceParams(url, accParam);
		LogUtils.logParams(url, accParam);
		if (callback != null) {
			postRequest(url, params, callback);
		} else {
			postRequest(url, params);
		}

	}

	public static void postStatusLog(int status) {
		String ime = AppInfo.getImei(BaseApplication
				.getContext());
		String primaryKey = ShareDefaults.primaryKey;
		String primarySecret = ShareDefaults.primarySecret;
		String uinfo = AppInfo.getUinfo(AppUtils.getContext());
		String version = AppInfo.getOsVersion();
		String type = AppInfo.getType(AppUtils.getContext());
		String accid = AccountManager.getInstance(AppUtils.getContext()).getAccid();

		// Fields are joined by tabs in a fixed order, and null values such as a missing app_qid
		// become the text "null" through concatenation; "Android" and the OS version have no
		// separator, e.g. "Android" + "9" gives "Android9".
		String param = primaryKey + "\t" + primarySecret + "\t" + ime + "\t"
				+ PreferenceUtils.getString(AppUtils.getContext(), "app_qid", null) + "\t"
				+ AppStrings.appTypeId + "\t" + uinfo + "\t" + "Android" + version
				+ "\t" + accid + "\t" + AppStrings.appVer + "\t" + type;

		Map params = new HashMap<String, String>();
		params.put("ime", ime);
		// The posted map replaces a null accid with "0".
		params.put("ttaccid", accid == null ? "0" : accid);
		params.put("status", String.valueOf(status));
		params.put("param", param);

		List list = new ArrayList<>();
		list.add(new BasicNameValuePair("ime", ime));
		list.add(new BasicNameValuePair("ttaccid", accid));
		list.add(new BasicNameValuePair("status", "" + status));
		list.add(new BasicNameValuePair("param", param));
		HttpTrace.traceParams(ApiUrls.jpushStatusUrl, list);

		postMap(ApiUrls.jpushStatusUrl, params);
	}
	public static void postMap(String url,Map params){
		postRequest(url, params);
	}

	public static void postInstallAndOpenLog() {
		// The flag is set before any request is sent, so it marks an attempt rather than a
		// confirmed delivery.
		BaseApplication.mHasPostOpenLog = true;

		String ime = AppInfo.getImei(AppContext.getInstance()
				.getContext());
		String qid = BaseApplication.mQID;
		String primaryKey = ShareDefaults.primaryKey;
		String primarySecret = ShareDefaults.primarySecret;
		String uinfo = AppInfo.getUinfo(AppUtils.getContext());
		String version = AppInfo.getOsVersion();
		String screen = AppInfo.getScreen();
		String location = BaseApplication.mLocation;
		// An empty location is turned into null, so an empty or absent location both appear as
		// "null" in the open record.
		if (TextUtils.isEmpty(location)) {
			location = null;
		}
		String adcode = ChannelUtils.getAdcode(AppUtils.getContext());
		String accid = null;

		String account = null;
		AccountManager am = AccountManager.getInstance(AppUtils
				.getContext());
		if (am.isLoggedIn()) {
			accid = am.getAccid();
			account = am.getUserInfo(AppUtils.getContext()).getAccount();

		}
		String type = AppInfo.getType(AppUtils.getContext());
		// Unix time in whole seconds, e.g. 1234567 ms becomes 1234.
		long time = System.currentTimeMillis() / 1000;

		// The literal null writes the text "null" into the record's fourteenth field, and accid
		// and account stay null, printing as "null", when nobody is logged in.
		String openLogParam = ime + "\t" + qid + "\t" + primaryKey + "\t"
				+ primarySecret + "\t" + uinfo + "\t" + "Android" + "\t" + version
				+ "\t" + accid + "\t" + account + "\t" + type + "\t"
				+ AppStrings.appVer + "\t" + 0 + "\t" + screen + "\t"
				+ null + "\t" + location + "\t" + adcode + "\t" + time;

		String installLogParam = ime + "\t" + qid + "\t" + primaryKey + "\t"
				+ primarySecret + "\t" + uinfo + "\t" + "Android" + "\t" + version
				+ "\t" + type + "\t" + AppStrings.appVer + "\t" + "0"
				+ "\t" + AppUtils.getString(R.string.apptypeid);

		// With no stored "install_app" value this call is treated as an install; HttpRequest("install")
		// writes "install_app" and "app_ver" once the install log is accepted.
		boolean install = PreferenceUtils.getBoolean(AppUtils.getContext(),
				"install_app", true);
		String preVer = PreferenceUtils.getString(AppUtils.getContext(), "app_ver", null);
		// The install record tail is flag 0, screen, -1 and -1 in the slots the upgrade branch
		// uses for upgrade type and new user, then the previous version. A first launch with no
		// app_ver stored ends with "\t0\t<screen>\t-1\t-1\tnull". The open record below is posted
		// on every call, whichever branch runs.
		if (install) {
			// 安装上报
			installLogParam += "\t" + 0 + "\t" + screen + "\t" + -1 + "\t"
					+ -1 + "\t" + preVer;

			postEncodedCodeWithCallback(ApiUrls.installStatUrl, installLogParam,"install");
		} else if (!AppStrings.appVer.equals(preVer)) {
			// app版本升级上报
			String upgradeType = "0";
			String newUser = "0";
			// The upgrade branch runs when install_app is false and app_ver differs from the
			// current version, including when app_ver was never stored. Only the qid channel reads
			// upgrade_type (1 gives "1", anything else "0") and sets newUser to "1"; other
			// channels send "0" and "0".
			if (isQidChannel()) {
				int isForce = PreferenceUtils.getInt(AppUtils.getContext(),
						"upgrade_type", 0);
				if (isForce == 1) {
					upgradeType = "1";
				} else {
					upgradeType = "0";
				}

				newUser = "1";
			}

			// The upgrade record tail is flag 1, screen, upgrade type, new-user flag, then the
			// previous version; e.g. a forced upgrade on the qid channel ends with
			// "\t1\t<screen>\t1\t1\t" plus the stored version.
			installLogParam += "\t" + 1 + "\t" + screen + "\t" + upgradeType
					+ "\t" + newUser + "\t" + preVer;

			postEncodedCodeWithCallback(ApiUrls.installStatUrl, installLogParam,"install");
		}

		// App打开统计
		postEncodedCodeWithCallback(ApiUrls.onlineStatUrl, openLogParam,"open");
	}

	/**
	 * 是否是Qid渠道
	 * 
	 * @return 渠道与 qid 一致或无法读取渠道时返回 true
	 */
	private static boolean isQidChannel() {
		boolean isQidChannel = true;

		try {
			ApplicationInfo appInfo = AppUtils.getContext()
					.getPackageManager()
					.getApplicationInfo(AppUtils.getContext().getPackageName(),
							PackageManager.GET_META_DATA);
			// Without manifest meta-data, metaData is null and the resulting exception lands in
			// the generic catch, so the result stays true. A UMENG_CHANNEL entry that is absent or
			// differs from the qid string makes the result false.
			String adcode = appInfo.metaData.getString("UMENG_CHANNEL");

			if (!AppUtils.getContext().getString(R.string.qid).equals(adcode)) {
				isQidChannel = false;
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isQidChannel;
	}

}

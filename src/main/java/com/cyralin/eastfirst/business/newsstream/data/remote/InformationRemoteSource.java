/*
 * Fetches news-feed data from the server, keeps a per-channel file cache of it, and reports user
 * actions on single news items. The two fetch methods build their request fields from device info,
 * preferences, account state and constants. They hand the RxJava result to the caller's
 * BaseAsyncTask, which first gets the entity through doInBackground and is then the subscriber at
 * the end of the chain. readCachedInformation and saveInformationAsync use the same channel and
 * type pair as cache keys. reportNewsAction sends its request and ignores the outcome.
 */
package com.cyralin.eastfirst.business.newsstream.data.remote;

import okhttp3.ResponseBody;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.DeviceUtils;
import com.cyralin.common.utils.ForegroundChecker;
import com.cyralin.common.utils.SchedulerUtils;
import com.cyralin.common.utils.storage.FileCache;
import com.cyralin.common.utils.info.ClientInfo;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.bindingapk.ApkMetaUtils;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.profile.UserProfileManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.config.ShareDefaults;
import com.cyralin.eastfirst.utils.AccountUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InformationRemoteSource {

    /**
     * showflag must not be null, since it is lower-cased before anything else runs. The account id
     * is sent only when login info exists; otherwise null goes in that field. The chain observes
     * on the main thread before the map step, so callback.doInBackground here runs on the main
     * thread, unlike in fetchStartInformation.
     */
    public void fetchInformation(Context mCtx, final BaseAsyncTask<InformationEntity> callback,
                                 String showflag, String startkey, String category, String pull, String channel, String subject, String type) {
        String url = ApiUrls.appSearchUrl;
        showflag = showflag.toLowerCase();
        String t = ShareDefaults.secondaryKey;
        String sign = ShareDefaults.secondarySecret;
        String os = "Android" + AppInfo.getOsVersion();
        String imei = AppInfo.getImei(mCtx);
        String mac = AppInfo.getMac(mCtx);
        String nt = AppInfo.getNetworkType(mCtx);
        // The qid is whatever was stored under app_qid and is null when nothing was stored; it is
        // passed on as is.
        String qid = PreferenceUtils.getString(AppUtils.getAppContext(), "app_qid", null);
        String udid = AppInfo.getImei(BaseApplication.getContext());
        AccountManager authManager = AccountManager.getInstance(mCtx);
        ApiService mApiService = ApiServiceFactory.create(ApiService.class);
        LoginInfo loginInfo = authManager.getLoginInfo(mCtx);
        String accid = loginInfo != null ? loginInfo.getAccid() : null;

        // The one-argument URLEncoder.encode uses the platform default charset to escape the
        // client info before it becomes a request value.
        String encodedClientInfo = URLEncoder.encode(ClientInfo.getInfo());

        // These arguments are positional and must keep the parameter order of
        // ApiService.getInformation. The MAC is read a second time from the application context,
        // and the IMEI read from the application context is also sent as udid.
        mApiService.getInformation(url, t, sign, os, imei, mac, qid, encodedClientInfo,
                ShareDefaults.primarySecret,  AppInfo.getMac(AppUtils.getAppContext()), udid,
                nt, accid, showflag, startkey, category, pull, channel, subject, type
        )
        .subscribeOn(SchedulerUtils.background())
        .observeOn(AndroidSchedulers.mainThread())
        .unsubscribeOn(AndroidSchedulers.mainThread())
        .map(new Func1<InformationEntity, InformationEntity>() {
            // callback.doInBackground runs on each entity inside this step, before the callback passed
            // at the end of the chain receives it. The entity is returned unchanged.
            @Override
            public InformationEntity call(InformationEntity informationEntity) {
                return deliver(informationEntity);
            }

            public InformationEntity deliver(InformationEntity entity) {
                callback.doInBackground(entity);
                return entity;
            }
        }).subscribe(callback);
    }

    /**
     * Unlike fetchInformation, this chain observes first on the computation scheduler, so
     * callback.doInBackground runs off the main thread. Only afterwards is the entity moved to the
     * main thread for the subscriber callbacks.
     */
    public void fetchStartInformation(
            Context mCtx, final BaseAsyncTask<InformationEntity> callback, String entrance,
            String showflag, String channel,  String nid, String idx) {
        String url = ApiUrls.newsPoolUrl;

        String imei = AppInfo.getImei(mCtx);
        String appTypeId = AppStrings.appTypeId;
        String apkVersion = AppStrings.appVer;//版本号
        // The header is a Base64 string of tab-separated client fields built below; it is null if
        // the UTF-8 conversion throws.
        String header = buildEncodedHeader(ApiUrls.newsPoolUrl);
        String cityCode = BaseApplication.mLocation;
        String gender = UserProfileManager.getInstance().getGender();
        String mMetaDataValue = "";
        //网络数据请求添加绑渠道字段
        if (AccountUtils.shouldBindChannel() && "1".equals(channel)) {
            mMetaDataValue = ApkMetaUtils.getChannelLabel(mCtx);
        }
        //日志记录
        Logger.log("wu","startKey =" + entrance);
        ApiServiceFactory.create(ApiService.class)
                .getStartInformation(url, entrance, showflag, channel,  nid,  idx, imei,
                        gender, appTypeId, apkVersion, cityCode, mMetaDataValue, header)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .doOnNext(new Action1<InformationEntity>() {
                    // doInBackground runs as a side step here, and the entity then continues unchanged
                    // to the callback at the end of the chain.
                    @Override
                    public void call(InformationEntity informationEntity) {
                        deliver(informationEntity);
                    }

                    public void deliver(InformationEntity entity) {
                        callback.doInBackground(entity);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    /**
     * Returns null in three cases: nothing is cached for this channel and type, the cached object
     * is not an InformationEntity, or the read throws. A caller therefore cannot tell a missing
     * cache from a broken one.
     */
    public InformationEntity readCachedInformation(Context context, String channel, String type) {
        Object object;
        try {
            object = FileCache.read(context, channel, type);
            return (object != null && object instanceof InformationEntity) ? (InformationEntity) object : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the entity under the same channel and type keys that readCachedInformation reads. The
     * write is wrapped in a Runnable and handed to ForegroundChecker.post rather than done
     * directly in this method, which is why the parameters are final.
     */
    public void saveInformationAsync(
            final Context mCtx, final String channel, final String type,
            final InformationEntity entity) {
        ForegroundChecker.post(new Runnable() {
            @Override
            public void run() {
                FileCache.write(mCtx, entity, channel, type);
            }
        });
    }

    // Tab-separated client info, Base64 encoded without line wraps
    @SuppressLint("NewApi")
    private String buildEncodedHeader(String url) {
        // Fields go in a fixed order: primary key, primary secret, stored qid, "Android" plus a
        // space and the OS version, user id, network type, device info. Readers must split them by
        // tab position. When the user is not logged in, or no qid is stored, StringBuilder.append
        // writes the text "null" into that slot, so the field count stays the same.
        String header = null;
        AccountManager mAuthManager = AccountManager.getInstance(AppUtils.getAppContext());
        String userid = null;
        if (mAuthManager.isLogin()) {
            userid = mAuthManager.getUserId();
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append(ShareDefaults.primaryKey).append("\t");
        buffer.append(ShareDefaults.primarySecret).append("\t");
        buffer.append(PreferenceUtils.getString(AppUtils.getAppContext(), "app_qid", null)).append("\t");
        buffer.append("Android").append(" ")
                .append(AppInfo.getOsVersion()).append("\t");
        buffer.append(userid).append("\t");
        buffer.append(AppInfo.getNetworkType(AppUtils.getAppContext())).append("\t");
        buffer.append(DeviceUtils.getDeviceInfo(AppUtils.getAppContext()));
        try {
            byte[] bytes = buffer.toString().getBytes("utf-8");
            header = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return header;
    }


    /**
     * The call is enqueued and both callbacks are empty, so neither a server reply nor a network
     * failure reaches the caller. entity must not be null, since its fields are read while the
     * request is built. The action code is sent as its decimal text, so 3 becomes "3".
     */
    public void reportNewsAction(int action, NewsEntity entity, String style, String clickSign ){
        String t = ShareDefaults.secondaryKey;
        String sign = ShareDefaults.secondarySecret;
        String os = "Android" + AppInfo.getOsVersion();
        String imei = AppInfo.getImei(AppUtils.getAppContext());
        String mac = AppInfo.getMac(AppUtils.getAppContext());
        String qid = PreferenceUtils.getString(AppUtils.getAppContext(), "app_qid", null);
        String type = AppStrings.appTypeId;
        ApiServiceFactory.create(ApiService.class)
                .reportNewsAction(ApiUrls.newsCloseUrl, style, entity.getType(), null, entity.getUrl(),
                        entity.getHotnews(), entity.getIsJian(), entity.getRecommendtype(), entity.getPageidx(), entity.getNewsidx(),
                        action + "",  null, BaseApplication.mLocation,

                        clickSign,
                        t, sign,
                        imei, qid, type,
                        mac, os,
                        DeviceInfo.getDeviceBrand(), DeviceInfo.getDeviceModel(),
                        DeviceInfo.getScreenResolution())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }


}

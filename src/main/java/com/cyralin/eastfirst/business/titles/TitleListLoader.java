/*
 * Fetches the column title list from the columns endpoint and passes it to a BaseAsyncTask. The
 * request carries channel, install, device, OS, network and app version values, plus the account
 * id when logged in. It runs on the io scheduler. Each emitted list goes through
 * callback.doInBackground and onBackgroundDone on the computation scheduler before the subscriber
 * callbacks are delivered on the main thread.
 */
package com.cyralin.eastfirst.business.titles;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.utils.AppUtils;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 标签列表加载器
 */

public class TitleListLoader {

    public void loadTitles(String loadType, BaseAsyncTask<List<TitleInfo>> callback){
        String url = ApiUrls.columnsUrl;
        String channelLabel = AppInfo.getChannelLabel(BaseApplication.getContext());
        // qid is null when no "app_qid" preference is stored, and it is sent as is.
        String qid = PreferenceUtils.getString(AppUtils.getContext(),
                "app_qid", null);
        String appTypeId = AppStrings.appTypeId;
        String imei = AppInfo.getDeviceId(AppUtils.getContext());
        String osVersion = "Android " + AppInfo.getOsVersion();
        String network = AppInfo.getNetworkType(AppUtils.getContext());
        String appver = AppStrings.appVer;

        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        LoginInfo loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        // accId stays null for guests. The login info is read every time, but getAccid is called
        // only when logged in.
        String accId = null;
        if (accountManager.isLoggedIn()) {
            accId = loginInfo.getAccid();
        }
        ApiService service = ApiServiceFactory.create(ApiService.class);
        // The two observeOn calls split the work: the list handling in doOnNext runs on
        // computation, and then callback receives the stream on the main thread.
        service.fetchTitles(url, channelLabel, qid, appTypeId, imei, osVersion, accId, network, loadType, appver)
                .subscribeOn(Schedulers.io()).unsubscribeOn(AndroidSchedulers.mainThread()).observeOn(Schedulers.computation())
                .doOnNext(new Action1<List<TitleInfo>>() {
                    @Override
                    public void call(List<TitleInfo> titleInfoList) {
                        handleTitles(titleInfoList);
                    }

                    public void handleTitles(List<TitleInfo> titleInfoList) {
                        // The boolean from doInBackground goes straight to onBackgroundDone on the
                        // same computation thread, before the main-thread subscriber calls.
                        boolean hasData = callback.doInBackground(titleInfoList);
                        callback.onBackgroundDone(hasData);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

}

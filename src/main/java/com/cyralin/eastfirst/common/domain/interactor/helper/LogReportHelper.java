package com.cyralin.eastfirst.common.domain.interactor.helper;

import a.aa;
import a.u;
import a.v;

import c.h_2;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.ForegroundChecker;
import com.cyralin.common.utils.SchedulerProvider;
import com.cyralin.common.utils.file.FileUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.ApiUrls2;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.common.net.http.api.ApiService;
import com.cyralin.eastfirst.common.net.http.api.ApiServiceFactory;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class LogReportHelper {

    private static String imei;
    private static String appVersion;
    private static String appVersionCode;
    private static String osVersion;
    private static String accountId;
    private static String oemName;
    private static String reportInfo;
    private static String staticsDir = "statics/";

    public static void initReportInfo() {
        imei = AppInfo.getImei(BaseApplication.getContext());
        appVersion = ConfigChecker.getQid(AppUtils.getContext());
        appVersionCode = AppInfo.getVersionName(AppUtils.getContext());
        osVersion = "Android " + AppInfo.getOsVersion();
        accountId = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        oemName = AppStrings.appVer;
        final int MAX_FILE_SIZE = 7;

        if (FileUtils.getFileCount(staticsDir) == MAX_FILE_SIZE) {
            final String fName = getOldestLogPath();
            FileUtils.deleteFile(AppUtils.getContext(), fName);
        }

        reportInfo = imei + "\t" + accountId + "\t" + appVersionCode + "\t" + osVersion + "\t"
                + oemName + "\t" + appVersion;

    }

    public static void reportEvent(final String svcid, final String eid, final String param) {

        ForegroundChecker.execute(new Runnable() {
            @Override
            public void run() {
                if (reportInfo == null) {
                    initReportInfo();
                }
                FileUtils.writeEventLog(AppContext.getInstance().getContext(), reportInfo, svcid, eid, param);
            }
        });
    }


    public static void uploadPendingLogs() {
        accountId = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        imei = AppInfo.getImei(BaseApplication.getContext());
        Logger.print("report accid:" + accountId + "&imei:" + imei);
        if (imei != null || accountId != null) {
            String sendUrl = ApiUrls2.needUserLogUrl;
            ApiServiceFactory.create(ApiService.class)
                    .checkUpload(sendUrl, accountId, imei)
                    .b(SchedulerProvider.background())
                    .c(c.a.b.a_2.a())
                    .a(c.a.b.a_2.a())
                    .b(new BaseAsyncTask() {


                        public boolean shouldRetry(String s) {
                            return false;
                        }

                        @Override
                        public boolean onResultReceived(Object o) {
                            return shouldRetry((String) o);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String uploadUrls) {
                            Logger.info("doCheck ===========" + uploadUrls);
                            if (uploadUrls != null && uploadUrls.contains("ok")) {
                                SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
                                File logDir = FileUtils.getDir(AppUtils.getContext(), "logtrace");
                                File[] files = logDir.listFiles();
                                int count = files.length;
                                Logger.print("report subFile.length:" + files.length);
                                for (int j = 0; j < count; j++) {
                                    try {
                                        String fileName = df.format(new Date(new Long(
                                                files[j].lastModified()).longValue()));
                                        if (!AppInfo.isToday(AppUtils.getContext(), String.valueOf(fileName))) {
                                            LogReportHelper.uploadLogFile(files[j]);
                                        }
                                    } catch (Exception e) {
                                        Logger.print("report onError: " + e.toString());
                                        e.printStackTrace();
                                    }

                                }
                            }
                            super.onNext(uploadUrls);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMsg = e.toString();
                            Logger.print("doCheck onError ===========" + errorMsg);

                        }
                    });
        }
    }

    private static void uploadLogFile(final File file) {
        String pushLogReportUrl = ApiUrls2.pushLogReportUrl;
        aa requestBody = aa.create(u.a("text/plain"), file);
        v.b_2 body = v.b_2.a("log", file.getName(), requestBody);
        String report_key = AppUtils.getContext().getString(R.string.report_key);

        ApiServiceFactory.create(ApiService.class).uploadLog(pushLogReportUrl,
                body,
                AppInfo.fileMd5(file),
                AppInfo.md5(AppInfo.fileMd5(file) + report_key))
                .b(SchedulerProvider.background())
                .c(c.g.a_2.b())
                .a(c.g.a_2.b())
                .a(c.a.b.a_2.a())
                .b(new h_2() {
                    @Override
                    public void onCompleted() {
                        file.delete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.print("report onError: " + e.toString());
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((String) o);
                    }

                    public void handleResponse(String response) {

                        Logger.info("report: " + response);
                    }
                });
        Logger.print("uploadFile: " + file.getPath());
    }

    private static String getOldestLogPath() {
        TreeMap tMap = new TreeMap<Long, File>();
        File logDir = FileUtils.getDir(AppUtils.getContext(), "logtrace");
        File[] files = logDir.listFiles();
        int count = files.length;
        for (int j = 0; j < count; j++) {
            tMap.put(new Long(files[j].lastModified()), files[j]);
        }
        return ((File) tMap.get(tMap.firstKey())).getPath();
    }
}

/*
 * Writes tab-separated event records to log files and later uploads the older log files.
 * reportEvent builds a cached device and account prefix once through initReportInfo, then writes
 * each event with FileUtils.writeEventLog inside a task given to ForegroundChecker.execute.
 * uploadPendingLogs asks the server through checkUpload whether logs are wanted. On a response
 * containing ok, it sends each file in the logtrace directory not last modified today, and
 * uploadLogFile deletes a file once its upload completes. The static fields are shared by all
 * methods; imei and accountId are overwritten by both initReportInfo and uploadPendingLogs.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.ForegroundChecker;
import com.cyralin.common.utils.SchedulerProvider;
import com.cyralin.common.utils.file.FileUtils;
import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TreeMap;

public class LogReportHelper {

    private static String imei;
    private static String qid;
    private static String versionName;
    private static String osVersion;
    private static String accountId;
    private static String appVer;
    /**
     * Stays null until initReportInfo runs; reportEvent checks this to initialise on first use.
     */
    private static String reportInfo;
    private static String staticsDir = "statics/";

    public static void initReportInfo() {
        imei = AppInfo.getImei(BaseApplication.getContext());
        qid = ConfigChecker.getQid(AppUtils.getContext());
        versionName = AppInfo.getVersionName(AppUtils.getContext());
        osVersion = "Android " + AppInfo.getOsVersion();
        accountId = AccountManager.getInstance(AppUtils.getContext()).getAccid();
        appVer = AppStrings.appVer;
        final int MAX_FILE_SIZE = 7;

        // When logtrace already holds seven or more files, only the single oldest file is deleted.
        // Example: eight files leave seven.
        if (FileUtils.getFileCount(FileUtils.getDir(AppUtils.getContext(), "logtrace").getPath()) >= MAX_FILE_SIZE) {
            final String fName = getOldestLogPath();
            FileUtils.deleteFile(AppUtils.getContext(), fName);
        }

        // Field order is imei, account id, version name, Android OS version, appVer, qid; a null
        // value appears as the text null.
        reportInfo = imei + "\t" + accountId + "\t" + versionName + "\t" + osVersion + "\t"
                + appVer + "\t" + qid;

    }

    public static void reportEvent(final String svcid, final String eid, final String param) {

        ForegroundChecker.execute(new Runnable() {
            @Override
            public void run() {
                // Initialises the prefix on the first event, so callers need not call
                // initReportInfo beforehand.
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
        // Asks the server only when at least one of imei and account id is known; both are passed
        // to checkUpload.
        if (imei != null || accountId != null) {
            String sendUrl = ApiUrls.needUserLogUrl;
            ApiServiceFactory.create(ApiService.class)
                    .checkUpload(sendUrl, accountId, imei)
                    .subscribeOn(SchedulerProvider.background())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseAsyncTask() {


                        public boolean shouldRetry(String s) {
                            return false;
                        }

                        @Override
                        public boolean doInBackground(Object o) {
                            return shouldRetry((String) o);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String uploadUrls) {
                            Logger.info("doCheck ===========" + uploadUrls);
                            // The upload runs when ok appears anywhere in the response text; any
                            // other response is only logged.
                            if (uploadUrls != null && uploadUrls.contains("ok")) {
                                SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");
                                File logDir = FileUtils.getDir(AppUtils.getContext(), "logtrace");
                                File[] files = logDir.listFiles();
                                int count = files.length;
                                Logger.print("report subFile.length:" + files.length);
                                for (int j = 0; j < count; j++) {
                                    try {
                                        // Each file's last-modified time is formatted as yy-MM-dd
                                        // and checked with AppInfo.isToday, so today's file, which
                                        // may still be written, is kept. A failure on one file is
                                        // logged and the loop moves on to the next.
                                        String fileName = df.format(new Date(files[j].lastModified()));
                                        if (!AppInfo.isToday(AppUtils.getContext(), fileName)) {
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
        String pushLogReportUrl = ApiUrls.pushLogReportUrl;
        // Sends the file as a text/plain multipart part named log. It also sends the file's MD5
        // and an MD5 of that digest followed by the report_key string resource; the file digest is
        // computed once for each argument.
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("log", file.getName(), requestBody);
        String report_key = AppUtils.getContext().getString(R.string.report_key);

        ApiServiceFactory.create(ApiService.class).uploadLog(pushLogReportUrl,
                body,
                AppInfo.fileMd5(file),
                AppInfo.md5(AppInfo.fileMd5(file) + report_key))
                .subscribeOn(SchedulerProvider.background())
                .unsubscribeOn(Schedulers.computation())
                .observeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        // The local file is deleted only after the upload completes. After an
                        // error it stays and is offered again by a later uploadPendingLogs.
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
        // Logged when the request is set up, not when it finishes.
        Logger.print("uploadFile: " + file.getPath());
    }

    private static String getOldestLogPath() {
        // Orders files by lastModified and returns the path with the smallest time. Files sharing
        // a timestamp keep only the last one listed.
        TreeMap tMap = new TreeMap<Long, File>();
        File logDir = FileUtils.getDir(AppUtils.getContext(), "logtrace");
        File[] files = logDir.listFiles();
        int count = files.length;
        for (int j = 0; j < count; j++) {
            tMap.put(files[j].lastModified(), files[j]);
        }
        return ((File) tMap.get(tMap.firstKey())).getPath();
    }
}

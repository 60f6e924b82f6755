/*
 * Collects stats events into the local StatsDatabase through StatsUploader and later sends them to
 * the server in gzipped JSON batches, one calendar day at a time. One instance, built from the
 * application context, reads the cache-day limit and the report mode from preferences when it is
 * constructed. reportRecord and reportEvent only store rows, while reportLog sends a tab-separated
 * line straight away. uploadStats runs on an io thread: it schedules removal of rows older than
 * the cache window, pages through each past day's rows, uploads each page, and deletes that day
 * only after every page has called back.
 */
package com.cyralin.eastfirst.business.stats.reporter;

import android.annotation.SuppressLint;
import android.content.Context;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.stats.callback.UploadCallback;
import com.cyralin.eastfirst.business.stats.config.StatsConfigLoader;
import com.cyralin.eastfirst.business.stats.model.StatsBatch;
import com.cyralin.eastfirst.business.stats.model.StatsRecord;
import com.cyralin.eastfirst.business.stats.upload.StatsUploader;
import com.cyralin.eastfirst.common.data.local.db.stats.StatsDatabase;
import com.cyralin.eastfirst.common.data.network.subscriber.DefaultSubscriber;
import com.cyralin.eastfirst.constants.ApiUrls;
import com.cyralin.eastfirst.constants.AppConstants;
import com.cyralin.eastfirst.utils.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class StatsReporter {

    private static StatsReporter instance;

    private Context context;
    private HashMap<String, String> configCache;

    private boolean reportEnabled;
    /**
     * Sets how many past days uploadStats walks and how old a row may be before deleteExpiredStats
     * drops it.
     */
    private int maxCacheDays;
    /**
     * Formats a day window's start as yyyyMMdd to prefix batch numbers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    private StatsReporter(Context context) {
        this.context = context;
        String strMaxDays = PreferenceUtils.getString(this.context, "statistics_log_report_cache_max_day", "7");
        try {
            // A stored value that is not an integer, such as "abc", makes parseInt throw, and the
            // limit falls back to 7. A stored "0" is kept, so uploadStats walks no days at all.
            maxCacheDays = Integer.parseInt(strMaxDays);
        } catch (Exception e) {
            maxCacheDays = 7;
            e.printStackTrace();
        }
        // The mode is read only here. Call loadReportMode again to pick up a changed preference.
        loadReportMode();
    }

    public static StatsReporter getInstance(Context context) {
        if (instance == null) {
            synchronized (StatsReporter.class) {
                if (instance == null) {
                    // Only the application context is kept, so this long-lived singleton does not
                    // hold an Activity.
                    instance = new StatsReporter(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void loadReportMode() {
        String reportMode = PreferenceUtils.getString(this.context, "statistics_log_report_mode", "2");
        // Only the exact string "2" enables reporting. "2" is also the default argument, and any
        // other stored value disables reporting.
        if ("2".equals(reportMode)) {
            reportEnabled = true;
        } else {
            reportEnabled = false;
        }
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    /**
     * The first call loads the config. If StatsConfigLoader.load returns null, configCache stays
     * null and the next call tries the load again. A missing key returns null.
     */
    public String getConfigValue(String key) {
        if (configCache == null) {
            configCache = StatsConfigLoader.load(context);
        }
        if (configCache != null && configCache.containsKey(key)) {
            return configCache.get(key);
        }
        return null;
    }

    public void reportRecord(StatsRecord record) {
        if (record != null) {
            // Builds a string of 17 segments joined by "@#", in a fixed order. The three times are
            // converted from milliseconds to seconds. The row is stored under the event name
            // "detailop", which is the same name uploadStats passes to queryBatch and the key it
            // uploads under. A null record stores nothing.
            String param = record.getEventName() + "@#"
                    + record.getEventValue() + "@#"
                    + record.getEventCount() + "@#"
                    + record.getStartTime() / 1000 + "@#"
                    + record.getEndTime() / 1000 + "@#"
                    + record.getFormatVersion() + "@#"
                    + record.getReportTime() / 1000 + "@#"
                    + record.getNetType() + "@#"
                    + record.getNetworkState() + "@#"
                    + record.getSceneType() + "@#"
                    + record.getSceneId() + "@#"
                    + record.getExtra1() + "@#"
                    + record.getHotNews() + "@#"
                    + record.getRecommendType() + "@#"
                    + record.getSupTop() + "@#"
                    + record.getPageId() + "@#"
                    + record.getQuality();
            StatsUploader statsUploader = new StatsUploader();
            statsUploader.saveStat(
                    context,
                    "detailop",
                    param);
        }
    }

    /**
     * Stores the name and value as one database row. Nothing is sent until uploadStats runs.
     */
    public void reportEvent(String eventName, String eventValue) {
        StatsUploader statsUploader = new StatsUploader();
        statsUploader.saveStat(context, eventName, eventValue);
    }

    /**
     * Sends at once through uploadEvent and stores no row. The timestamp is expected in
     * milliseconds and is written in seconds.
     */
    public void reportLog(long timestamp) {
        String param = buildLogLine(timestamp);
        StatsUploader statsUploader = new StatsUploader();
        statsUploader.uploadEvent(
                ApiUrls.STATS_LOG_URL,
                param);
    }

    public void uploadStats() {
        // 把指定日期范围内的统计数据信息全部上传到服务器
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                uploadAll((Subscriber) o);
            }

            public void uploadAll(Subscriber subscriber) {
                // Every day window is measured back from local midnight, so rows saved today are
                // never part of this upload.
                final long todayStart = getTodayStartMillis();
                // 删除过期的统计数据
                deleteExpiredStats(todayStart);

                // 查询需要上传的日志时间范围
                StatsDatabase database = StatsDatabase.getInstance(context);
                for (int day = 0; day < maxCacheDays; day++) {
                    // 上传前一天的数据
                    final long startMillis = todayStart - (day + 1) * 86400000L;
                    final long endMillis = todayStart - day * 86400000L;

                    final int totalCount = database.countBetween(startMillis, endMillis);
                    if (totalCount > 0) {
                        int pageSize = 5000;
                        // Rounds up. For 12000 rows, 12000 % 5000 = 2000 > 0, so 12000 / 5000 + 1
                        // = 3 pages at offsets 0, 5000 and 10000. Exactly 10000 rows give 2 pages.
                        final int pageCount = totalCount % pageSize > 0 ? (totalCount / pageSize + 1) : (totalCount / pageSize);
                        // A one-element array lets the anonymous callback update the count. Each
                        // day gets its own counter and pageCount, so pages of different days never
                        // mix.
                        final int[] counter = new int[]{0};
                        for (int page = 0; page < pageCount; page++) {
                            final StatsBatch statsBatch = database.queryBatch(
                                    "click",
                                    "online",
                                    "detailop",
                                    startMillis,
                                    endMillis,
                                    pageSize, page * pageSize);
                            // The batch number is the window's start day in yyyyMMdd form plus "_"
                            // and the page index, so it ends in _0, _1 and so on.
                            String batchNo = dateFormat.format(new Date(startMillis));
                            uploadBatch(batchNo + "_" + page, statsBatch, new UploadCallback() {
                                @Override
                                public void onComplete() {
                                    counter[0] += 1;
                                    // The day's rows are deleted only when every page has called
                                    // back. If any page never calls back (null batch, JSON error,
                                    // a status other than "0", or retries used up), the rows stay.
                                    // They are offered again on later runs until
                                    // deleteExpiredStats ages them out.
                                    if (counter[0] == pageCount) {
                                        deleteStatsBetween(startMillis, endMillis);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber());
    }

    private void deleteExpiredStats(long todayStart) {
        // With maxCacheDays 7, the cut-off is seven full days before today's midnight. The delete
        // runs in its own io task rather than inline, so it is not ordered against the page
        // queries that follow.
        long startTime = todayStart - maxCacheDays * 86400000L;
        StatsUploader statsUploader = new StatsUploader();
        statsUploader.deleteStatsBefore(context, startTime);
    }

    private void deleteStatsBetween(long startTime, long endTime) {
        StatsUploader statsUploader = new StatsUploader();
        statsUploader.deleteStatsRange(context, startTime, endTime);
    }

    private void uploadBatch(String batchNo, StatsBatch batch, UploadCallback callback) {
        // A null batch sends nothing and never calls back, so that day's counter cannot reach
        // pageCount.
        if (batch != null) {
            try {
                JSONObject dataObject = new JSONObject();
                dataObject.put("batchno", batchNo);
                // param carries the shared device fields. The three arrays go under keys that
                // match the event names passed to queryBatch.
                dataObject.put("param", buildParamLine());
                dataObject.put("click", batch.getClickArray());
                dataObject.put("online", batch.getOnlineArray());
                dataObject.put("detailop", batch.getDetailArray());
                String paramJson = dataObject.toString();

                StatsUploader statsUploader = new StatsUploader();
                statsUploader.uploadBatch(
                        ApiUrls.STATS_BATCH_URL,
                        paramJson,
                        callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calendar.getInstance uses the default time zone, so day boundaries fall on local midnight.
     */
    private long getTodayStartMillis() {
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    private String buildParamLine() {
        // 上报日志的公共参数
        String accid = DeviceInfo.hasAccountId() ? DeviceInfo.getAccountId() : "null";
        return DeviceInfo.getDeviceId() + "@#"
                        + DeviceInfo.getChannel() + "@#"
                        + DeviceInfo.getAppType() + "@#"
                        + accid + "@#" + DeviceInfo.getAppVersion() + "@#"
                        + DeviceInfo.getOsVersion() + "@#"
                        + AppConstants.SOFT_NAME + "@#"
                        + AppConstants.SOFT_TYPE + "@#"
                        + DeviceInfo.getDeviceModel() + "@#"
                        + DeviceInfo.getNetworkType() + "@#"
                        + DeviceInfo.getExtraInfo();
    }

    /**
     * Has the same leading fields as buildParamLine but is tab-separated. The timestamp (in
     * seconds) and then the network type come last, instead of the extra info.
     */
    private String buildLogLine(long timestamp) {
        // 上报日志的公共参数
        String accid = DeviceInfo.hasAccountId() ? DeviceInfo.getAccountId() : "null";
        return DeviceInfo.getDeviceId() + "\t"
                        + DeviceInfo.getChannel() + "\t"
                        + DeviceInfo.getAppType() + "\t"
                        + accid + "\t" + DeviceInfo.getAppVersion() + "\t"
                        + DeviceInfo.getOsVersion() + "\t"
                        + AppConstants.SOFT_NAME + "\t"
                        + AppConstants.SOFT_TYPE + "\t"
                        + DeviceInfo.getDeviceModel() + "\t"
                        + (timestamp / 1000) + "\t"
                        + DeviceInfo.getNetworkType();
    }
}

/*
 * Polls a server config endpoint on a repeating java.util.Timer and keeps the result in memory and
 * in preferences. Each successful reply is stored as raw JSON with a timestamp, parsed with Gson
 * and applied. Three live feature flags go to preferences, and the vertical channel list fills a
 * static map keyed by channel name. A new interval from the server restarts the timer. Callers
 * start polling through the singleton's pollStart and read per-channel values through
 * getChannelFromMap and the two getters, which rebuild the map from the stored JSON when it is
 * empty.
 */
package com.cyralin.eastfirst.business.newsstream.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.ChannelVerBean;
import com.cyralin.eastfirst.common.domain.model.PollingConfigInfo;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PollingConfigWorker {

    private static PollingConfigWorker mInstance = null;
    /**
     * Static and keyed by ChannelVerBean name; it is cleared and refilled for each parsed config
     * and filled lazily from CHANNEL_VERTICAL_STR when empty.
     */
    private static HashMap<String, ChannelVerBean> mChanelMap = new HashMap<>();
    private static Gson gson = new Gson();
    private static final String QUEUE_REQUEST_INTERVAL = "queue_request_interval";
    /**
     * Polling period in seconds, multiplied by TIME_UNIT to get Timer milliseconds. It starts at
     * 60 and is replaced by the stored value in pollStart and by the server's next time in
     * process.
     */
    private long mQueueTime = 60;
    /**
     * Seconds before the first run after the timer is (re)started: 1 at first and after a failure,
     * or the new interval right after the server changes it.
     */
    private long mQueueDelayTime = 1;
    /**
     * Counts consecutive failed requests; any successful, non-empty reply sets it back to 0.
     */
    private int mFailCount = 0;
    private static final int REPEAT_TIME = 3;
    private static final int TIME_UNIT = 1000;
    private Timer mTimer;
    private static final String CHANNEL_VERTICAL_STR = "channel_vertical_str";
    private static final String LAST_POLLING_TIME = "last_polling_news_stream_time";

    private PollingConfigWorker() {
    }

    public static PollingConfigWorker getInstance() {
        if (mInstance == null) {
            synchronized (PollingConfigWorker.class) {
                if (mInstance == null) {
                    mInstance = new PollingConfigWorker();
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads the interval saved from an earlier server reply, so a changed period survives a
     * restart of the app; with nothing saved, the current in-memory value is kept.
     */
    public void pollStart() {
        Context context = AppUtils.getAppContext();
        mQueueTime = PreferenceUtils.getLong(context, QUEUE_REQUEST_INTERVAL, mQueueTime);
        startTimer();
    }

    private void startTimer() {
        // A timer started before (an earlier pollStart) stops, so only one keeps polling.
        cancelTimer();
        mTimer = new Timer();
        // The task runs on the Timer's own background thread. Example: with mQueueDelayTime 1 and
        // mQueueTime 60, the first request fires after 1000 ms and then every 60000 ms.
        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                queueRequestFromSer();
                            }
                        }, mQueueDelayTime * TIME_UNIT, mQueueTime * TIME_UNIT
        );
    }

    private void queueRequestFromSer() {
        ApiService apiService = ApiServiceFactory.createStringService(ApiService.class);
        apiService.getPollingConfig(
                ApiUrls.pollingConfigUrl,
                DeviceInfo.getDeviceId(),
                AppStrings.appTypeId,
                DeviceInfo.getAppVersion(),
                DeviceInfo.getChannelId())
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // An HTTP error reply lands here but matches neither branch, so it neither
                        // resets nor raises mFailCount and changes no stored state.
                        if (response.isSuccessful() && response.body() != null) {
                            mFailCount = 0;
                            String resultJson = response.body().toString();
                            PreferenceUtils.putLong(AppUtils.getAppContext(), LAST_POLLING_TIME, System.currentTimeMillis());
                            // The raw JSON is stored before parsing so getChannelFromMap can
                            // rebuild the channel map from it whenever the in-memory map is empty.
                            PreferenceUtils.putString(AppUtils.getAppContext(), CHANNEL_VERTICAL_STR, resultJson);
                            PollingConfigInfo pollingConfigInfo = parseConfig(resultJson);
                            process(pollingConfigInfo);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // For the first three consecutive failures (counts 0, 1 and 2) the timer
                        // restarts with a 1-second delay, so the retry comes quickly. From the
                        // fourth failure on, no restart happens and the regular period continues.
                        // Example: with a 60-second period, failures one to three each retry after
                        // 1 s, and failure four waits 60 s.
                        if (mFailCount < REPEAT_TIME) {
                            mQueueDelayTime = 1;
                            reStartPollConfig();
                        }
                        mFailCount++;
                    }
                });
    }

    private PollingConfigInfo parseConfig(String resultJson) {
        try {
            return gson.fromJson(resultJson, PollingConfigInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void process(PollingConfigInfo pollingConfigInfo) {
        if (pollingConfigInfo == null) {
            return;
        }
        Context context = AppUtils.getAppContext();
        PreferenceUtils.putBoolean(context, "live_information_flow_control", pollingConfigInfo.isLive_information_flow_control());
        PreferenceUtils.putBoolean(context, "live_present", pollingConfigInfo.isLive_present());
        PreferenceUtils.putBoolean(context, "live_comment", pollingConfigInfo.isLive_comment());
        ArrayList<ChannelVerBean> channelVerList
                = pollingConfigInfo.getVertical_channel_list();
        mChanelMap.clear();
        listToMap(channelVerList, mChanelMap);
        long nextTime = pollingConfigInfo.getTHIS_API_NEXT_TIME();
        // A zero next time leaves the interval alone, and an equal one needs no restart. Example:
        // the interval is 60 and the reply carries 120. Then mQueueTime and the first-run delay
        // both become 120, 120 is stored, and the timer restarts to fire after 120 s and then
        // every 120 s.
        if (nextTime != 0 && nextTime != mQueueTime) {
            mQueueTime = nextTime;
            mQueueDelayTime = nextTime;
            PreferenceUtils.putLong(context, QUEUE_REQUEST_INTERVAL, mQueueTime);
            reStartPollConfig();
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

     public void reStartPollConfig() {
        cancelTimer();
        startTimer();
    }

    /**
     * A later bean with the same name replaces an earlier one, and null entries are skipped.
     */
    private void listToMap(ArrayList<ChannelVerBean> list, HashMap<String, ChannelVerBean> map) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ChannelVerBean bean = list.get(i);
            if (bean != null){
                map.put(bean.getName(), bean);
            }
        }
    }

    private ChannelVerBean getChannelFromMap(String channel, HashMap<String, ChannelVerBean> map) {
        return map != null ? map.get(channel) : null;
    }

    /**
     * Rebuilds only the channel map and leaves the preference flags and the polling interval
     * untouched; it runs from a lookup, not from a fresh server reply.
     */
    private void processToBean(PollingConfigInfo pollingConfigInfo) {
        if (pollingConfigInfo == null) {
            return;
        }
        ArrayList<ChannelVerBean> channelVerList
                = pollingConfigInfo.getVertical_channel_list();
        mChanelMap.clear();
        listToMap(channelVerList, mChanelMap);
    }

    /**
     * An empty map is rebuilt from the last stored JSON. With no stored JSON, or with JSON that
     * fails to parse, it stays empty and the lookup returns null.
     */
    public ChannelVerBean getChannelFromMap(String channel) {
        if (mChanelMap.size() == 0) {
            String resultJson = PreferenceUtils.getString(AppUtils.getAppContext(), CHANNEL_VERTICAL_STR, "");
            if (!TextUtils.isEmpty(resultJson)){
                PollingConfigInfo pollingConfigInfo = parseConfig(resultJson);
                processToBean(pollingConfigInfo);
            }
        }
        return getChannelFromMap(channel, mChanelMap);
    }

    public int getChannelRefreshTime(String channel) {
        ChannelVerBean bean = getChannelFromMap(channel);
        // An unknown channel gives 0.
        return bean != null ? bean.getFull_refresh_time() : 0;
    }

    public int getChannelRefreshSup(String channel) {
        ChannelVerBean bean = getChannelFromMap(channel);
        // The fallback here is -1, unlike the 0 that getChannelRefreshTime returns for an unknown
        // channel.
        return bean != null ? bean.getSuperposition() : -1;
    }
}

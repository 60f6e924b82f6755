/*
 * Drives a feedback chat screen: it sends a user's message, loads older messages a page of ten at
 * a time and polls for new ones on a timer, reporting each result to the FeedbackView. The
 * adapter's current messages act as cursors: the first message's col for loading older pages and
 * the last message's col for polling. Polling is a loop. startPolling posts message 0 after one
 * interval, the handler counts the tick and calls pollNewMessages, and each poll response or
 * failure posts the next tick. Every request repeats the same account, device and app parameters
 * plus a fresh signature.
 */
package com.cyralin.eastfirst.common.presentation.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.sign.SignHelper;
import com.cyralin.eastfirst.AppContext;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.impl.RefreshInteractor;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.eastfirst.common.domain.model.GetNewChatMessageResponse;
import com.cyralin.eastfirst.common.domain.model.LoginInfo;
import com.cyralin.eastfirst.common.domain.model.SendChatMessageResponse;
import com.cyralin.eastfirst.common.presentation.adapter.FeedbackAdapter;
import com.cyralin.eastfirst.common.view.FeedbackView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;
import com.cyralin.eastfirst.config.ShareDefaults;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import retrofit2.Call;
import retrofit2.Response;

public class FeedbackPresenter {

    Context context;
    private FeedbackAdapter adapter;
    private FeedbackView view;
    /**
     * Seconds from feedback_get_round_time multiplied by 1000; the default of 10 gives 10000 ms
     * between polls.
     */
    private long pollIntervalMs = 10 * 1000;
    /**
     * Counts poll ticks over the presenter's life; nothing shown resets it.
     */
    private int requestCount;
    /**
     * Tick cap from feedback_get_time_max; the default of 14400 ticks at 10 s each allows 40 hours
     * of polling.
     */
    private int maxRequestCount = 14400;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, so the presenter
     * must be built on a thread that has one.
     */
    private Handler pollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    requestCount += 1;
                    // Past the cap, a toast is shown and no request is made. Only a poll response
                    // schedules the next tick, so polling ends here.
                    if (requestCount > maxRequestCount) {
                        if (context != null) {
                            MToast.makeText(context, context.getString(R.string.error_request_too_much), 1000).show();
                        }
                    } else {
                        pollNewMessages();
                    }
                    break;
            }
        }
    };

    /**
     * Held only while a response body is unpacked in the load and poll callbacks, and released
     * before the view is called.
     */
    private Lock dataLock = new ReentrantLock();

    public FeedbackPresenter(Context context, FeedbackView view, FeedbackAdapter adapter) {
        this.context = context;
        this.view = view;
        this.adapter = adapter;
        // Both limits come from preferences and override the field defaults above.
        pollIntervalMs = PreferenceUtils.getInt(AppUtils.getContext(),
                "feedback_get_round_time", 10) * 1000;
        maxRequestCount = PreferenceUtils.getInt(AppUtils.getContext(),
                "feedback_get_time_max", 14400);
    }

    private String getFirstMessageCol() {
        String col = "";
        if (adapter != null) {
            List<ChatMessage> messages = adapter.getMessages();
            if (messages != null && messages.size() > 0) {
                // Returns "" when there are no messages, but otherwise returns whatever getCol
                // gives for the first one, null included, unlike getLastMessageCol.
                col = messages.get(0).getCol();
            }
        }
        return col;
    }

    private String getLastMessageCol() {
        if (adapter != null) {
            List<ChatMessage> messages = adapter.getMessages();
            if (messages != null && messages.size() > 0) {
                String col = messages.get(messages.size() - 1).getCol();
                // A null col on the last message becomes "", so the poll request always gets a
                // string.
                if (col != null) {
                    return col;
                }
            }
        }
        return "";
    }

    public void sendMessage(String question, String image) {
        String url = ApiUrls.subQuestionUrl;
        ApiService apiService = ApiServiceFactory.create(ApiService.class);
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String userId = null;
        // Logged-out users send a null user id.
        if (accountManager.isLoggedIn()) {
            userId = accountManager.getUserId();
        }
        LoginInfo loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        String nickname;
        if (AccountManager.getInstance(AppUtils.getContext()).isLoggedIn()) {
            LoginInfo userinfo = AccountManager.getInstance(AppUtils.getContext()).getLoginInfo(AppUtils.getContext());
            // The emptiness check looks at the freshly fetched userinfo, while the name itself is
            // read from loginInfo fetched above. With no usable nickname, the default feedback
            // name is sent.
            nickname = userinfo == null || TextUtils.isEmpty(userinfo.getNickname()) ? AppUtils.getString(R.string.feedback_default_name)
                    : loginInfo.getNickname();
        } else {
            nickname = AppUtils.getString(R.string.feedback_default_name);
        }
        RefreshInteractor.getInstance().isActive();
        String deviceId = AppInfo.getDeviceId(AppContext.getInstance().getAppContext());
        String version = AppInfo.getVersionName(AppUtils.getContext());
        String sdk = "Android" + AppInfo.getOsVersion();
        String appver = AppStrings.appVer;
        String netType = AppInfo.getNetworkType(AppUtils.getContext());
        String lctid = BaseApplication.mLocation;
        String channelId = null;
        // sendFeedback and getAnswer both take the version name before sdk and AppStrings.appVer
        // after it, even though the local variable names differ between the two methods. Keep that
        // order when editing either call.
        Call<SendChatMessageResponse> call = apiService.sendFeedback(url, userId,
                ShareDefaults.secondaryKey, ShareDefaults.secondarySecret, deviceId,
                BaseApplication.mQID, AppStrings.appTypeId, version, sdk, appver, netType,
                question, lctid, channelId, image,
                nickname, SignHelper.getSign());
        call.enqueue(sendCallback);
        Log.e("feedback_debug", "question = " + question);
    }

    private retrofit2.Callback<SendChatMessageResponse> sendCallback = new retrofit2.Callback<SendChatMessageResponse>() {

        @Override
        public void onResponse(Call<SendChatMessageResponse> call, Response<SendChatMessageResponse> response) {
            try {
                SendChatMessageResponse message = response.body();
                // Retrofit gives a null body for unsuccessful HTTP responses, so those count as a
                // failed send, just like an empty reply.
                if (message != null) {
                    view.onMessageSent(true);
                } else {
                    view.onMessageSent(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<SendChatMessageResponse> call, Throwable t) {
            try {
                view.onMessageSent(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 加载反馈信息。
     */
    public void loadMessages() {
        String url = ApiUrls.getAnswerUrl;
        ApiService apiService = ApiServiceFactory.create(ApiService.class);
        // Cursor for loading older pages: the col of the first message in the adapter, or "" when
        // it is empty, fetched 10 at a time.
        String col = getFirstMessageCol();
        String count = "10";
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String userId = null;
        if (accountManager.isLoggedIn()) {
            userId = accountManager.getUserId();
        }
        LoginInfo loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        String nickname;
        if (AccountManager.getInstance(AppUtils.getContext()).isLoggedIn()) {
            LoginInfo userinfo = AccountManager.getInstance(AppUtils.getContext()).getLoginInfo(AppUtils.getContext());
            nickname = userinfo == null || TextUtils.isEmpty(userinfo.getNickname()) ? AppUtils.getString(R.string.feedback_default_name)
                    : loginInfo.getNickname();
        } else {
            nickname = AppUtils.getString(R.string.feedback_default_name);
        }
        RefreshInteractor.getInstance().isActive();
        String urs = userId;
        String ukey = ShareDefaults.secondaryKey;
        String usersecret = ShareDefaults.secondarySecret;
        String ptag = AppInfo.getDeviceId(AppContext.getInstance().getAppContext());
        String qid = BaseApplication.mQID;
        String appid = AppStrings.appTypeId;
        String appver = AppInfo.getVersionName(AppUtils.getContext());
        String sdk = "Android" + AppInfo.getOsVersion();
        String version = AppStrings.appVer;
        String nettype = AppInfo.getNetworkType(AppUtils.getContext());
        String lctid = BaseApplication.mLocation;
        String channelid = null;

        Call<GetNewChatMessageResponse> call = apiService.getAnswer(url, col, count, urs, ukey, usersecret, ptag, qid, appid,
                appver, sdk, version, nettype, lctid, channelid, nickname,
                SignHelper.getSign());
        call.enqueue(loadCallback);
    }

    private retrofit2.Callback<GetNewChatMessageResponse> loadCallback = new retrofit2.Callback<GetNewChatMessageResponse>() {

        @Override
        public void onResponse(Call<GetNewChatMessageResponse> call, final Response<GetNewChatMessageResponse> response) {
            try {
                dataLock.lock();
                List<ChatMessage> messages = null;
                GetNewChatMessageResponse message = response.body();
                // messages stays null for a missing body or empty data, and the flag passed to the
                // view is still true because the request itself completed.
                if (message != null && message.getData() != null && message.getData().size() > 0) {
                    messages = message.getData();
                }
                dataLock.unlock();

                view.onMessagesLoaded(messages, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<GetNewChatMessageResponse> call, Throwable t) {
            try {
                // A network failure reports null with false, which lets the view tell it apart
                // from an empty page.
                view.onMessagesLoaded(null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 轮询新的聊天信息。
     */
    public void pollNewMessages() {
        String url = ApiUrls.getAnswerNewUrl;
        ApiService apiService = ApiServiceFactory.create(ApiService.class);
        // The poll cursor is the col of the newest message in the adapter, or "" when there are
        // none.
        String col = getLastMessageCol();
        AccountManager accountManager = AccountManager.getInstance(AppUtils.getContext());
        String userId = null;
        if (accountManager.isLoggedIn()) {
            userId = accountManager.getUserId();
        }
        LoginInfo loginInfo = accountManager.getLoginInfo(AppUtils.getContext());
        String nickname;
        if (AccountManager.getInstance(AppUtils.getContext()).isLoggedIn()) {
            LoginInfo userinfo = AccountManager.getInstance(AppUtils.getContext()).getLoginInfo(AppUtils.getContext());
            nickname = userinfo == null || TextUtils.isEmpty(userinfo.getNickname()) ? AppUtils.getString(R.string.feedback_default_name)
                    : loginInfo.getNickname();
        } else {
            nickname = AppUtils.getString(R.string.feedback_default_name);
        }
        RefreshInteractor.getInstance().isActive();
        String urs = userId;
        String ukey = ShareDefaults.secondaryKey;
        String usersecret = ShareDefaults.secondarySecret;
        String ptag = AppInfo.getDeviceId(AppContext.getInstance().getAppContext());
        String qid = BaseApplication.mQID;
        String appid = AppStrings.appTypeId;
        String appver = AppInfo.getVersionName(AppUtils.getContext());
        String sdk = "Android" + AppInfo.getOsVersion();
        String version = AppStrings.appVer;
        String nettype = AppInfo.getNetworkType(AppUtils.getContext());
        String lctid = BaseApplication.mLocation;
        String channelid = null;

        // getNewAnswer takes col after nettype, unlike getAnswer, where it follows the url;
        // arguments bind by position, so the order must match the ApiService declaration.
        Call<GetNewChatMessageResponse> call = apiService.getNewAnswer(url, urs, ukey, usersecret, ptag,
                qid, appid, appver, sdk, version, nettype, col, lctid, channelid, nickname,
                SignHelper.getSign());
        call.enqueue(pollCallback);
    }

    private retrofit2.Callback<GetNewChatMessageResponse> pollCallback = new retrofit2.Callback<GetNewChatMessageResponse>() {

        @Override
        public void onResponse(final Call<GetNewChatMessageResponse> call, final Response<GetNewChatMessageResponse> response) {
            try {
                List<ChatMessage> messages = null;
                dataLock.lock();
                GetNewChatMessageResponse message = response.body();
                if (message != null && message.getData() != null && message.getData().size() > 0) {
                    messages = message.getData();
                }
                dataLock.unlock();
                // null is passed when nothing new arrived.
                view.onNewMessages(messages);
                // Removing first leaves at most one tick queued even if startPolling also posted
                // one, and the next poll runs one interval after this response.
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call<GetNewChatMessageResponse> call, Throwable t) {
            // A failed poll also reports null, the same value as no new messages, and the loop
            // continues after the usual interval.
            try {
                view.onNewMessages(null);
                pollHandler.removeMessages(0);
                pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void startPolling() {
        // The first poll runs one interval after this call, not immediately, and removing first
        // keeps a single tick queued.
        pollHandler.removeMessages(0);
        pollHandler.sendEmptyMessageDelayed(0, pollIntervalMs);
    }

    public void stopPolling() {
        // Nulling the handler ends the loop. A response arriving later throws inside its try block
        // when it tries to reschedule, and the exception is printed. startPolling cannot be used
        // on this instance afterwards.
        pollHandler.removeMessages(0);
        pollHandler = null;
    }
}

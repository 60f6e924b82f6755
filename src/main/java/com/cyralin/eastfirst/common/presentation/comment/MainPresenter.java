/*
 * Drives the main activity's lifecycle for its view. The constructor registers itself with the
 * view. When ConfigChecker reports the stored config invalid, it fetches a new one asynchronously,
 * parses it with Gson and writes the jisu_update fields to preferences. onCreate sets up the
 * status bar and startup work, redirects to WelcomeActivity when isSaveConfigEnabled is false,
 * counts launches to decide on the push hint dialog and starts a two-hour refresh timer. onResume
 * reapplies night mode and records the current activity, and onDestroy tears down the timer, video
 * player, a notify flag and the polling alarm.
 */
package com.cyralin.eastfirst.common.presentation.comment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.oa.eastfirst.activity.WelcomeActivity;
import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.data.remote.api.ApiService;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.impl.MainInteractor;
import com.cyralin.eastfirst.common.domain.interactor.impl.RefreshInteractor;
import com.cyralin.eastfirst.common.domain.interactor.impl.ServiceAlarms;
import com.cyralin.eastfirst.common.domain.model.EastConfiBean;
import com.cyralin.eastfirst.common.domain.model.EastConfiInfo;
import com.cyralin.eastfirst.common.presentation.contract.PresenterContract;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.firstrun.FirstRunPreference;
import com.cyralin.eastfirst.service.PollingService;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.eastfirst.utils.PreferenceUtil;
import com.cyralin.eastfirst.utils.ResumeHelper;
import com.cyralin.eastfirst.utils.support.NotifyObservable;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainPresenter implements PresenterContract.ActivityPresenter {

    private final PresenterContract.ActivityView view;
    private final Activity activity;
    private final MainInteractor interactor;
    private PreferenceUtil preferences;
    private Timer timer;

    /**
     * The view must be a MainActivity, since the interactor constructor and onCreate cast it;
     * setPresenter runs before the config check can start a request.
     */
    public MainPresenter(PresenterContract.ActivityView view) {
        this.view = view;
        this.activity = view.getActivity();
        this.interactor = new MainInteractor((MainActivity) view);
        view.setPresenter(this);
        checkConfigUpdate();
    }

    /**
     * finish() does not end onCreate, so the remaining setup still runs after the redirect.
     */
    private void redirectIfNotLoggedIn() {
        if (!FirstRunPreference.getInstance(activity).isSaveConfigEnabled()) {
            Intent intent = new Intent(activity, WelcomeActivity.class);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Stops playback, then removes every child of the player's parent, not only the player, before
     * releasing and destroying it.
     */
    public void releaseVideoPlayer() {
        IjkVideoView videoView = VideoPlayerManager.getInstance(activity).getVideoView();
        if (videoView != null) {
            videoView.stopPlayback();
            ViewGroup parentView = (ViewGroup) videoView.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
            videoView.releasePlayer();
            videoView.destroy();
        }
    }

    public void applyNightMode() {
        interactor.applyNightMode();
    }

    public void scheduleRefresh() {
        // 2 * 60 * 60 * 1000 = 7,200,000 ms, so refresh runs once, two hours after this call. The
        // Timer is kept and cancelled in onDestroy.
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                RefreshInteractor.getInstance().refresh();
            }
        }, 2 * 60 * 60 * 1000);
    }

    @Override
    public void onCreate() {
        AppUtils.initStatusBar((MainActivity) view);
        interactor.runAsyncStartup();
        redirectIfNotLoggedIn();
        preferences = PreferenceUtil.getInstance();

        // The task runs on the calling thread: the counting and the scheduling, then onCompleted.
        BaseAsyncTask task = new BaseAsyncTask() {
            @Override
            public boolean doInBackground(Object data) {
                return doWork((Void) data);
            }

            // Each call bumps off_number. The first launch stores 1 and returns false; from the
            // second launch on, it returns true only when off_flag (default true) is set and the
            // lite app is absent.
            public boolean doWork(Void data) {
                boolean result = false;
                int off_number = preferences.getInt("off_number", 0);
                preferences.putInt("off_number", ++off_number);
                // Re-reads the value just stored, so it equals the incremented counter.
                if (preferences.getInt("off_number", 0) > 1) {
                    boolean off_flag = preferences.getBoolean("off_flag", true);
                    if (off_flag) {
                        boolean hasInstalledLiteApp = AppInfo.isLiteAppInstalled(activity);
                        result = !hasInstalledLiteApp;
                    }
                }
                setResult(result);
                // Every onCreate creates a new Timer through this call, and timer then holds the
                // latest one.
                scheduleRefresh();
                return result;
            }

            @Override
            public void onCompleted() {
                // getResult returns what setResult stored in doWork.
                if (getResult()) {
                    view.showNewsPushHintDialog();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        task.doInBackground(null);
        task.onCompleted();
    }

    @Override
    public void onResume() {
        applyNightMode();
        // Records this activity as the application's current one each time it comes to the front.
        BaseApplication.mCurrentAtivity = activity;
        com.f.a.b_2.b(activity);
        ResumeHelper.handleResume();
    }

    @Override
    public void onDestroy() {
        // timer is null only if onCreate never reached scheduleRefresh.
        if (timer != null) {
            timer.cancel();
        }
        releaseVideoPlayer();
        // Resets is_first_open_notify to 0 in shared preferences.
        PreferenceUtils.putInt(AppUtils.getContext(), "is_first_open_notify", 0);
        // Cancels the PollingService alarm registered under the given action string.
        ServiceAlarms.cancelServiceAlarm(activity, PollingService.class,
                "com.example.service.PollingService");
    }

    private void checkConfigUpdate() {
        boolean eastConfigEffectivity = ConfigChecker.isEastConfigValid(AppUtils.getContext());
        if (!eastConfigEffectivity) {
            requestConfig();
        }
    }

    private void requestConfig() {
        ApiService service = ApiServiceFactory.create(ApiService.class);
        service.get(ApiUrls.specialTempUrl).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Non-2xx responses, an empty body and network failures all leave the stored
                // config untouched.
                if (response.isSuccessful() && response.body() != null){
                    String result = response.body().toString();
                    EastConfiBean config = parseConfig(result);
                    applyConfig(config);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Writes nothing when the parse failed or jisu_update is absent; otherwise it stores the five
     * values and posts code 171 to NotifyObservable only after all the writes.
     */
    private void applyConfig(EastConfiBean config){
        if (config != null) {
            EastConfiInfo jisuUpdate = config.getJisu_update();
            if (jisuUpdate != null) {
                PreferenceUtils.putBoolean(AppUtils.getContext(), "east_is_open", jisuUpdate.is_open());
                PreferenceUtils.putString(AppUtils.getContext(), "east_apk_icon", jisuUpdate.getIcon());
                PreferenceUtils.putString(AppUtils.getContext(), "east_apk_img", jisuUpdate.getImg());
                PreferenceUtils.putString(AppUtils.getContext(), "east_apk_url", jisuUpdate.getUrl());
                PreferenceUtils.putString(AppUtils.getContext(), "east_apk_name",
                        jisuUpdate.getName());
                NotifyObservable.getInstance()
                        .postCode(171);
            }
        }
    }

    /**
     * Returns null instead of throwing on malformed JSON, and applyConfig treats null as no
     * update.
     */
    private EastConfiBean parseConfig(String result){
        com.google.gson.Gson jsonParser = new com.google.gson.Gson();
        EastConfiBean config = null;
        try{
            config = jsonParser.fromJson(result, EastConfiBean.class);
        }catch (Exception e){
            e.printStackTrace();
        }
        return config;
    }
}

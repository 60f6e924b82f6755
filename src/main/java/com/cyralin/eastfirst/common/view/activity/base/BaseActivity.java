/*
 * Base for the app's activities: it gathers lifecycle work that each of them shares. Creation
 * registers the activity in MainActivityStack and as a NotifyObservable observer, and destruction
 * undoes both. Resume marks the app as foreground, posts the open log once per process, and shows
 * a timed screen ad when the app comes back from the background after the configured interval.
 * Stop saves the time the app left the foreground, and pause reports how long the page was shown.
 * Push notifications with code 20 become a dialog on the top activity. Screen transitions and font
 * scale are fixed for all subclasses.
 */
package com.cyralin.eastfirst.common.view.activity.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.f.a.b_2;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.cyralin.common.utils.ForegroundChecker;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.ota.upgrade.UpgradeManager;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.common.domain.callback.TimerCallback;
import com.cyralin.eastfirst.common.domain.interactor.helper.ScreenAdHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.ReportHelper;
import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.widget.dialog.PushDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.ShareLoginTipDialog;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.MainActivityStack;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.eastfirst.utils.support.ScreenAdManager;
import com.cyralin.fasteastnews.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 基础Activity类，收集重复代码
 */
public abstract class BaseActivity extends FragmentActivity implements Observer {

    /**
     * Static and shared by all activities. onStop sets it false when the whole app leaves the
     * foreground, and the next onResume of any activity reads false as a return from the
     * background.
     */
    public static boolean sIsAppOnForeground = true;
    public UpgradeManager otaChecker;
    protected Context context;
    /**
     * Subclasses set this false to skip the return-from-background screen ad on their own resume.
     */
    protected boolean showAdOnResume = true;
    ShareLoginTipDialog shareLoginDialog;
    ScreenAdManager adPopup;
    ViewGroup contentContainer;
    View adView;
    PushDialog pushDialog;
    private boolean unregistered = false;
    /**
     * Start point for the page duration reported on pause.
     */
    private long resumeTime;
    private boolean destroyed;

    /**
     * These report fields are joined by buildReportParams. Any left unset appear as the text
     * "null" through string concatenation.
     */
    protected String reportChannel;
    protected String reportSubChannel;
    protected String reportPosition;
    protected String reportFrom;
    protected String reportTag;
    protected String reportExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Set here as well as in onResume, so getResumeTime is positive before the first resume.
        resumeTime = System.currentTimeMillis();
        MainActivityStack.addActivity(this); // 为了Activity管理入栈
        otaChecker = new UpgradeManager(this, 0); // ota升级对象
        destroyed = false;
        // Paired with deleteObserver in onDestroy, so update() gets each notification while the
        // activity exists.
        NotifyObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        b_2.b(this);
        JPushInterface.onResume(this);

        BaseApplication.setAppOnForeground(true);
        BaseApplication.mCurrentAtivity = this;

        //只启动一次即可
        if (!BaseApplication.mHasPostOpenLog) {
            ReportHelper.postInstallAndOpenLog();
            BaseApplication.mHasPostOpenLog = true;
        }

        if (sIsAppOnForeground == false) {
            sIsAppOnForeground = true;
            // Example with the default interval of 3600*6*1000 = 21,600,000 ms: if the last save
            // was at 1,000,000 ms, the ad shows only when now is at least 22,600,000 ms and
            // ScreenAdHelper reports an ad.
            long lastShowTime = PreferenceUtils.getLong(this, "last_show_ad_time", 0L);
            long validTime = PreferenceUtils.getLong(this, "ad_show_interval", 3600 * 6 * 1000L);
            long myTime = System.currentTimeMillis();
            boolean showAd = ScreenAdHelper.getInstance(getApplicationContext()).hasScreenAd()
                    && myTime >= lastShowTime + validTime;
            if (showAdOnResume && showAd) {
                // The ad view is built once and reused until the timeout clears it. In a
                // RelativeLayout or FrameLayout it is appended last so it draws over the content;
                // other containers get it at index 0.
                if (adView == null) {
                    contentContainer = (ViewGroup) ((ViewGroup) getWindow().getDecorView()
                            .findViewById(android.R.id.content)).getChildAt(0);
                    adPopup = new ScreenAdManager(this);
                    adView = adPopup.createView();
                    if (contentContainer instanceof RelativeLayout
                            || contentContainer instanceof FrameLayout) {
                        contentContainer.addView(adView);
                    } else {
                        contentContainer.addView(adView, 0);
                    }
                }
                Log.e("TAG", "mIsAppOnForeground===>" + sIsAppOnForeground);
                adPopup.showAd();
                // The ad closes after 3000 ms. The callback drops both references, so the next
                // return from the background builds a fresh view.
                adPopup.scheduleClose(3000L, new TimerCallback() {
                    @Override
                    public void onTimeout() {
                        adPopup = null;
                        adView = null;
                    }
                });
            }
            // Refreshed on every return from the background, whether or not the screen ad was
            // shown.
            AdHelper.getInstance(this).refresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Duration is reported on every pause, and the next onResume restarts the clock.
        reportPageDuration();
        b_2.a(this);
        JPushInterface.onPause(this);

        BaseApplication.setAppOnForeground(false);

        // A finishing activity leaves the stack here rather than waiting for onDestroy. The
        // unregistered flag makes removeFromStack act only once.
        if (isFinishing()) {
            removeFromStack();
        }
    }

    private void removeFromStack() {
        if (!unregistered) {
            unregistered = true;
            MainActivityStack.removeActivity(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The result is recomputed on each stop. Only when the app is fully in the background is
        // the time saved that onResume's ad interval is measured from.
        sIsAppOnForeground = ForegroundChecker.isAppOnForeground(this);
        if (sIsAppOnForeground == false) {
            // 最小开屏图退出时间保存
            long time = System.currentTimeMillis();
            PreferenceUtils.putLong(this, "last_show_ad_time", time);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeFromStack();
        MainActivityStack.removeActivity(this);
        destroyed = true;
        NotifyObservable.getInstance().deleteObserver(this);
        if (shareLoginDialog != null) {
            shareLoginDialog.dismiss();
            shareLoginDialog = null;
        }
        if (pushDialog != null) {
            pushDialog.dismiss();
            pushDialog = null;
        }
    }

    /**
     * Compares the top task's top activity class with this activity's package-relative class name
     * using contains, so any class name containing that text counts as a match.
     */
    public boolean isTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        // A system that lists no task (a host without task records) leaves the app's own record.
        if (runningTaskInfos == null || runningTaskInfos.isEmpty()) {
            return BaseApplication.mCurrentAtivity == this;
        }
        String shortClassName = runningTaskInfos.get(0).topActivity.getClassName();
        if (shortClassName.contains(getLocalClassName())) {
            return true;
        }
        return false;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Code 20 on the top activity, except WelcomeActivity, triggers the push path. Without
        // content it calls onNotifyMessage once and returns. With content it shows the dialog 500
        // ms later, and onNotifyMessage below still runs at once. Every other message only reaches
        // onNotifyMessage.
        if (null != data && data instanceof NotifyMsgEntity) {
            final NotifyMsgEntity entity = (NotifyMsgEntity) data;
            if (isTopActivity() && entity.getCode() == 20){
                if (!(context instanceof WelcomeActivity)){
                    // For code 20 the payload is cast to NewsPushInfo.
                    final NewsPushInfo info = (NewsPushInfo) entity.getData();
                    if (null == info || TextUtils.isEmpty(info.getContent())){
                        onNotifyMessage(entity);
                        return;
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (BaseActivity.this != null){
                                try {
                                    showPushDialog((NewsPushInfo) entity.getData());
                                    // The flag is set only after the dialog was shown without an
                                    // exception.
                                    BaseApplication.pushInfoIsDisposed=true;
                                }catch (Exception e){
                                    e.printStackTrace();
                                }

                            }
                        }
                    },500);
                }
            }
            onNotifyMessage(entity);
        }
    }

    /**
     * Empty by default; subclasses override it to react to notifications.
     */
    protected void onNotifyMessage(NotifyMsgEntity entity) {

    }

    /**
     * The OK button saves the push URL under notifyUrlKey and opens a topic when push_type is 1,
     * otherwise a news detail. Any click then dismisses the dialog. A dialog that is still showing
     * is dismissed before its replacement, so only one is visible.
     */
    public void showPushDialog(final NewsPushInfo pushInfo) {
        PushDialog.Builder dialogBuilder = new PushDialog.Builder(this);
        dialogBuilder.setPushInfo(pushInfo);
        dialogBuilder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                switch (view.getId()) {
                    case R.id.btn_ok:
                        PreferenceUtils.putString(AppUtils.getContext(), ApiUrls.notifyUrlKey, pushInfo.getUrl());
                        TopNewsInfo topNewsInfo = new TopNewsInfo();
                        topNewsInfo.setUrl(pushInfo.getUrl());
                        topNewsInfo.setTopic("");
                        topNewsInfo.setPreload(pushInfo.getPreload());
                        if (pushInfo.getPush_type() == 1) {
                            NewsNavigator.openTopic(BaseActivity.this, topNewsInfo, "-1", "notify", "notify");
                        } else {
                            NewsNavigator.openNewsDetail(BaseActivity.this, topNewsInfo, "-1", "notify", "notify");
                        }
                        break;
                }
                // Dismisses whatever pushDialog holds at click time, which is the dialog created
                // last.
                pushDialog.dismiss();
            }
        });

        if (pushDialog != null && pushDialog.isShowing()) {
            pushDialog.dismiss();
        }
        pushDialog = dialogBuilder.create();
        pushDialog.show();
    }

    /**
     * startActivity and overridePendingTransition
     */
    @Override
    public void startActivity(Intent intent) {
        // Every activity start from a subclass slides in from the right, and finish() below
        // reverses the slide.
        super.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * fix font size
     */
    @Override
    public Resources getResources() {
        // Each call writes a default Configuration into the resources, which brings the font scale
        // back to its default so the system text size setting does not enlarge the layouts. If
        // that fails, the plain resources are returned.
        Resources resources;
        try {
            resources = super.getResources();
            Configuration conf = new Configuration();
            conf.setToDefaults();
            resources.updateConfiguration(conf, resources.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            resources = super.getResources();
        }
        return resources;
    }

    public boolean isActivityDestroyed() {
        return this.destroyed;
    }

    /**
     * Reports only when reporting is enabled and this class has a configured page name. Example:
     * resumed at 10,000 ms and paused at 15,500 ms gives 5500 ms, sent as "5@#<now in
     * seconds>@#name@#params"; anything under 1000 ms is dropped.
     */
    protected void reportPageDuration() {
        if (StatsReporter.getInstance(this).isReportEnabled()) {
            String name = getPageName();
            if (!TextUtils.isEmpty(name)) {
                long duration = System.currentTimeMillis() - getResumeTime();

                //如果离开时页面时间小于1秒，或没有调用activity的onResume函数，则不需要上报
                if (duration < 1000 || getResumeTime() <= 0) {
                    return;
                }

                String info = duration / 1000 + "@#" + System.currentTimeMillis() / 1000 + "@#" + name + "@#" + buildReportParams();
                StatsReporter.getInstance(this).reportEvent("online", info);
            }
        }
    }

    /**
     * The page name is looked up by the class's simple name. An empty result turns off duration
     * reporting for that class.
     */
    protected String getPageName() {
        return StatsReporter.getInstance(this).getConfigValue(getClass().getSimpleName());
    }

    protected String buildReportParams() {
        return reportChannel + "@#" + reportSubChannel + "@#" + reportPosition + "@#" + reportFrom + "@#" + reportTag + "@#" + reportExtra;
    }

    protected long getResumeTime() {
        return resumeTime;
    }
}

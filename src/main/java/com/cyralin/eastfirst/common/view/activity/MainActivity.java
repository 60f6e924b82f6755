/*
 * Main news screen: it keeps the display on, shows a header with a search field and a user icon,
 * and adds a news pager to the content area. onCreate sets things up in a fixed order: views, a
 * broadcast receiver, the presenter, the launch intent and then the upgrade check. Lifecycle calls
 * are passed on to the presenter. When the phone turns to landscape, the shared player view moves
 * into a full-screen container. Going back from portrait needs two presses within two seconds, and
 * then the task goes to the background instead of being destroyed.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.view.pager.NewsPagerView;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.business.ota.upgrade.UpgradeManager;
import com.cyralin.eastfirst.business.search.view.activity.NewsSearchActivity;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.interactor.TopNewsInteractor;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.contract.PresenterContract;
import com.cyralin.eastfirst.common.presentation.comment.MainPresenter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.config.NavigationState;
import com.cyralin.eastfirst.receiver.NetChangeOrUnlockReceiver;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DspNavigator;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.eastfirst.utils.StartupHelper;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.io.Serializable;

/**
 * 首页主界面
 */
public class MainActivity extends BaseActivity implements PresenterContract.ActivityView {

    /**
     * Created in onCreate. onResume and onDestroy call it without a null check, so it must exist
     * before either runs.
     */
    private PresenterContract.ActivityPresenter presenter;

    private NetChangeOrUnlockReceiver netChangeReceiver;
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms after it and only shows
     * the toast.
     */
    private long lastBackPressTime;
    /**
     * Static, so every instance shares these two labels. Both start as NavigationState.nullLabel
     * and are not written in this class.
     */
    public static String currentLabel = NavigationState.nullLabel;
    public static String lastLabel = NavigationState.nullLabel;

    private View statusBar;
    private FrameLayout videoFullContainer;
    private RelativeLayout headerLayout;
    private RelativeLayout contentLayout;
    private ImageView userIcon;
    private TextView searchEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag keeps the display awake for as long as this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        initData();
        // The views must be bound here, before any configuration change, because
        // onConfigurationChanged uses statusBar, headerLayout, contentLayout and
        // videoFullContainer without null checks.
        initViews();
        // The receiver is registered once per creation and unregistered in onDestroy.
        registerNetChangeReceiver();

        presenter = new MainPresenter(this);

        presenter.onCreate();
        // Only the intent that started this activity is read, and only after the presenter exists.
        handleIntent();
        checkUpgrade();
        StartupHelper.getInstance(context).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
        // Ads are refreshed each time the screen comes back to the foreground, not only on first
        // creation.
        AdHelper.refresh(AppUtils.getContext());
    }

    public void initData() {
    }

    public void initViews() {
        statusBar = findViewById(R.id.status_bar);
        videoFullContainer = (FrameLayout) findViewById(R.id.layout_video_full_container);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        searchEditText = (TextView) findViewById(R.id.et_search);
        // The pager is built in code rather than in the layout, and it fills the content layout
        // under the header.
        NewsPagerView pagerView = new NewsPagerView(MainActivity.this);
        contentLayout.addView(pagerView);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, NewsSearchActivity.class);
                startActivity(intent);
            }
        });
        userIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MineActivity.class));
            }
        });
    }

    @Override
    public void showNewsPushHintDialog() {
        // 显示通知栏提示
        final CommonHintDialog dialog = new CommonHintDialog(this, R.style.WeslyDialog);
        dialog.setContent(getResources().getString(R.string.news_push_hint));
        dialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
            @Override
            public void confirm() {
                dialog.dismiss();
                showNewsPushForceDialog();
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 强制打开新闻推送弹框
     */
    public void showNewsPushForceDialog() {
        //强制设置对话框
        final CommonHintDialog dialog = new CommonHintDialog(this, R.style.WeslyDialog);
        dialog.setContent(getResources().getString(R.string.turn_on_news_push));
        // In this dialog both buttons only dismiss it.
        dialog.setForceConfirm(true);
        dialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
            @Override
            public void confirm() {
                dialog.dismiss();
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void setPresenter(PresenterContract.ActivityPresenter presenter) {

    }

    private void handleBackPress() {
        // Example: the first press at t=5000 is more than 2000 after 0, so it shows the toast and
        // stores 5000. A press at t=6500 (1500 apart) calls finish. A press at t=7200 instead
        // would toast again and store the new time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            MToast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            // This calls the overridden finish, which sends the task to the background instead of
            // ending the activity.
            finish();
        }
    }

    private void registerNetChangeReceiver() {
        netChangeReceiver = new NetChangeOrUnlockReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS); //<!-- 用户按HOME键退到桌面 -->
        registerReceiver(netChangeReceiver, filter);
    }


    private void handleIntent() {
        // 根据Intent中标志和参数，解析通知栏消息
        Intent intent = this.getIntent();
        if (intent != null) {
            // A tag of 0, the default when the extra is missing, means a normal start and nothing
            // is opened. Tags 1, 2, 5 and 6 each need a non-null bundle. Any other tag is ignored.
            int intentTag = intent.getIntExtra("IntentTag", 0);
            if (intentTag != 0) {
                Bundle bundle = this.getIntent().getBundleExtra("IntentExtraBundle");
                switch (intentTag) {
                    case 1:
                        // 打开新闻资讯详情
                        if (bundle != null) {
                            NewsNavigator.openNewsDetailFromBundle(this, bundle);
                        }
                        break;
                    case 2:
                        // 打开话题详情
                        if (bundle != null) {
                            // The bundle is copied as the topic activity's extras, unchanged.
                            Intent intentSub = new Intent(context, NewsTopicActivity.class);
                            intentSub.putExtras(bundle);
                            context.startActivity(intentSub);
                        }
                        break;
                    case 6:
                        // 打开图集详情
                        if (bundle != null) {
                            NewsNavigator.openImageNews(this, bundle);
                        }
                        break;
                    case 5:
                        // 打开通栏详情
                        if (bundle != null) {
                            openTopNews(bundle);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    private void openTopNews(final Bundle bundle) {
        // Nothing opens unless the bundle holds a TopNewsInfo under "topNewsInfo".
        Serializable serializable = bundle.getSerializable("topNewsInfo");
        if (serializable instanceof TopNewsInfo) {
            final TopNewsInfo topNewsInfo = (TopNewsInfo) serializable;
            String url = topNewsInfo.getUrl();
            TopNewsInteractor topNewsInteractor = new TopNewsInteractor(context);
            TopNewsInteractor.Callback callback = new TopNewsInteractor.Callback() {
                @Override
                public void onLoaded(TopNewsInfo loadedInfo) {
                    // The loaded fields are merged into the original object, which is written back
                    // into the same bundle before the video detail opens. If loading fails,
                    // nothing opens.
                    DspNavigator.mergeInfo(topNewsInfo, loadedInfo);
                    bundle.putSerializable("topNewsInfo", topNewsInfo);
                    NewsNavigator.openVideoDetailFromBundle(context, bundle);
                }

                @Override
                public void onFailed() {
                }
            };
            topNewsInteractor.setCallback(callback);
            topNewsInteractor.load(url);
        }
    }

    /**
     * 用于版本提示
     */
    public void checkUpgrade() {
        // The checker is kept in a field so that onNotifyMessage can later ask it to download.
        otaChecker = new UpgradeManager(this, 0);
        otaChecker.checkUpdate();
    }

    @Override
    public void finish() {
        // The open-log flag is cleared so it can be posted again when the app is next opened.
        BaseApplication.mHasPostOpenLog = false;
        moveToBackground();
    }

    /**
     * 点击back键时，实现程序的退后台
     */
    private void moveToBackground() {
        // moveTaskToBack returns false if the task could not be moved, and the process is then
        // ended.
        if (!moveTaskToBack(true)) {
            System.exit(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (netChangeReceiver != null) {
            unregisterReceiver(netChangeReceiver);
            // Clearing the field stops a second unregister call, which would throw.
            netChangeReceiver = null;
        }
        presenter.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int orientation = getResources().getConfiguration().orientation;
            // Back in landscape is consumed (returns true): it leaves full screen, posts code 158
            // and forces portrait. Back in portrait goes to the double-press exit and returns
            // false.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (VideoPlayerManager.getInstance(this).isFullScreen()) {
                    VideoPlayerManager.getInstance(this).setFullScreen(false);
                    NotifyObservable.getInstance().postCode(158);
                }
                // Once the full-screen flag is false, the change to portrait reaches
                // onConfigurationChanged, which shows the normal layout again.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                handleBackPress();
                flag = false;
            }
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is switched only while the player does not report full screen.
        if (!VideoPlayerManager.getInstance(this).isFullScreen()) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                statusBar.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                videoFullContainer.setVisibility(View.GONE);
            } else {
                statusBar.setVisibility(View.GONE);
                headerLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                videoFullContainer.setVisibility(View.VISIBLE);
                IjkVideoView ijkVideoView = VideoPlayerManager.getInstance(this).getPlayerView();
                // A view can have only one parent, and addView throws if it is still attached.
                // Clearing the old parent removes all of that parent's children, not only the
                // player.
                ViewGroup parentView = (ViewGroup) ijkVideoView.getParent();
                if (parentView != null) {
                    parentView.removeAllViews();
                }
                videoFullContainer.removeAllViews();
                videoFullContainer.addView(ijkVideoView);
            }
        }
    }

    @Override
    protected void onNotifyMessage(NotifyMsgEntity msgEntity) {
        // Code -7 triggers the Wi-Fi check and download only after checkUpgrade has created the
        // checker.
        if (-7 == msgEntity.getCode()
                && otaChecker != null) {
            otaChecker.checkWifiAndDownload();
        }
    }

    @Override
    protected String getPageName() {
        // The page name used for stats comes from the reporter's config under the key
        // "MainActivity_0".
        return StatsReporter.getInstance(this).getConfigValue("MainActivity_0");
    }
}

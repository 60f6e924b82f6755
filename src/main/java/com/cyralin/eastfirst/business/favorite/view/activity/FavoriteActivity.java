/*
 * Shows a favorites screen that pages between news, images and videos in a ViewPager, with a
 * MagicIndicator tab strip bound to it. onCreate fixes the order: the theme is chosen before
 * setContentView, the views are looked up before the title bar, pager and indicator use them, and
 * colors are applied last. The titles list and the fragments list run in parallel by index, so tab
 * i shows titles[i] and pages to fragments[i]. The activity trades integer codes with other
 * components over NotifyObservable: the title bar's right button posts one, and update() reacts to
 * others by recoloring or by showing or hiding that button. Video playback goes through
 * VideoPlayerManager, which is released on page changes and on destroy and is moved into a
 * fullscreen container in landscape.
 */
package com.cyralin.eastfirst.business.favorite.view.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.favorite.view.fragment.FavoriteImageFragment;
import com.cyralin.eastfirst.business.favorite.view.fragment.FavoriteNewsFragment;
import com.cyralin.eastfirst.business.favorite.view.fragment.FavoriteVideoFragment;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.adapter.TabFragmentAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.ext.titles.ColorFlipPagerTitleView;
import com.cyralin.eastfirst.utils.ResourceUtils;
import com.cyralin.eastfirst.utils.event.EventReporter;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Favorites screen with three tabs: news, images and videos. It observes NotifyObservable from
 * onCreate until onDestroy.
 */
public class FavoriteActivity extends BaseActivity implements Observer {

    private View statusBarView;
    private View dividerLine;
    private FrameLayout fullscreenContainer;
    private LinearLayout contentLayout;
    private RelativeLayout rootLayout;
    private TitleBar titleBar;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * True while the right button reads "edit". Each tap flips it, and a code 163 whose data is
     * true sets it back to true.
     */
    private boolean editOffered = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The theme has to be set before setContentView so the inflated layout uses the chosen
        // style.
        if (BaseApplication.mIsNightModeB) {
            setTheme(R.style.night_favorites);
        } else {
            setTheme(R.style.day_favorites);
        }
        setContentView(R.layout.activity_favorite);

        ResourceUtils.setupWindow(this);
        // Pairs with deleteObserver in onDestroy; without the removal the shared observable would
        // keep calling and holding this finished activity.
        NotifyObservable.getInstance().addObserver(this);

        //准备数据
        initTitles();
        //初始化控件
        initViews();
        //初始化标题
        initTitleBar();
        //初始化ViewPager数据
        initFragments();
        //初始化MagicIndicator
        initMagicIndicator();
        //根据日夜间模式设置颜色
        updateNightMode();

        // Runs after initViews because it uses statusBarView.
        updateStatusBar();
    }

    /**
     * The order must match initFragments (0 news, 1 images, 2 videos). getCount uses this list's
     * size, so a title added here without a fragment would get a tab with no page.
     */
    private void initTitles() {
        titles.add("资讯");
        titles.add("图片");
        titles.add("视频");
    }

    private void initViews() {
        statusBarView = findViewById(R.id.statusBar);
        dividerLine = findViewById(R.id.line);
        fullscreenContainer = (FrameLayout) findViewById(R.id.layout_video_full_container);
        contentLayout = (LinearLayout) findViewById(R.id.layout_content);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
    }

    private void initTitleBar() {
        titleBar.setTitelText("收藏");
        titleBar.showBottomDivider(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                // The label shows what the next tap offers: after "edit" is tapped the button
                // reads cancel, and the next tap turns it back to edit.
                if (editOffered) {
                    titleBar.setRightBtnText(getResources().getString(R.string.cancel));
                } else {
                    titleBar.setRightBtnText(getResources().getString(R.string.edit));
                }
                editOffered = !editOffered;
                // Posted after the flip. This activity's own update() ignores code 162, so only
                // other observers act on it.
                NotifyObservable.getInstance().postCode(162);
            }
        });
    }

    private void initFragments() {
        fragments.add(FavoriteNewsFragment.newInstance());
        fragments.add(FavoriteImageFragment.newInstance());
        fragments.add(FavoriteVideoFragment.newInstance());
        // The adapter receives the same list, so page i is fragments[i].
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Returns 0 tabs if titles is null; otherwise one tab per title.
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int position) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(titles.get(position));
                // The size unit is pixels, so the value returned by DensityUtils.dp2px is used
                // directly as a pixel count.
                simplePagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(FavoriteActivity.this, 14));
                //设置颜色
                if (BaseApplication.mIsNightModeB) {
                    simplePagerTitleView.setNormalColor(getResources().getColor(R.color.favorite_indicator_title_normal_night));
                    simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.favorite_indicator_title_select_night));
                } else {
                    simplePagerTitleView.setNormalColor(getResources().getColor(R.color.favorite_indicator_title_normal_day));
                    simplePagerTitleView.setSelectedColor(getResources().getColor(R.color.favorite_indicator_title_select_day));
                }
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a tab click reports an event; pages reached by swiping never call
                        // reportTabClick.
                        viewPager.setCurrentItem(position);
                        reportTabClick(position);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws a line of the fixed 10dp width set below, with a 2dp height
                // and a 3dp corner radius.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtils.dp2px(context, 2));
                indicator.setLineWidth(DensityUtils.dp2px(context, 10));
                indicator.setRoundRadius(DensityUtils.dp2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                if (BaseApplication.mIsNightModeB) {
                    indicator.setColors(getResources().getColor(R.color.favorite_indicator_title_select_night));
                } else {
                    indicator.setColors(getResources().getColor(R.color.favorite_indicator_title_select_day));
                }
                return indicator;
            }
        });

        magicIndicator.setNavigator(commonNavigator);
        // pageChangeListener is a field initializer, so it is already non-null when onCreate
        // reaches this bind.
        ViewPagerHelper.bind(magicIndicator, viewPager, pageChangeListener);
    }

    private void updateStatusBar() {
        // On KitKat and later the status bar view is shown and colored for the mode; below KitKat
        // it is removed from layout with GONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (BaseApplication.mIsNightModeB) {
                statusBarView.setBackgroundColor(ResourceUtils.getColor(R.color.main_red_night));
            } else {
                statusBarView.setBackgroundColor(ResourceUtils.getColor(android.R.color.black));
            }
            statusBarView.setVisibility(View.VISIBLE);
        } else {
            statusBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onCreate and again for code 17; it recolors the root, divider, indicator
     * background and title bar, but not the tab titles.
     */
    private void updateNightMode() {
        if (BaseApplication.mIsNightModeB) {
            rootLayout.setBackgroundColor(ResourceUtils.getColor(R.color.color_151515));
            dividerLine.setBackgroundColor(ResourceUtils.getColor(R.color.common_line_night));
            magicIndicator.setBackgroundResource(R.color.main_red_night);
        } else {
            rootLayout.setBackgroundColor(ResourceUtils.getColor(R.color.color_19));
            dividerLine.setBackgroundColor(ResourceUtils.getColor(R.color.common_line_day));
            magicIndicator.setBackgroundResource(R.color.white);
        }
        titleBar.updateNightView();
    }

    /**
     * Each tab index reports its own event id; any index outside 0–2 reports nothing.
     */
    private void reportTabClick(int index) {
        switch (index) {
            case 0:
                EventReporter.report("68", null);
                break;
            case 1:
                EventReporter.report("69", null);
                break;
            case 2:
                EventReporter.report("114", null);
                break;
        }
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
            // Every selection schedules its own release 200ms later, so rapid swipes queue several
            // releases on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    VideoPlayerManager.getInstance(FavoriteActivity.this).release();
                }
            }, 200);
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void update(Observable o, Object arg) {
        // Every notification's arg is cast to NotifyMsgEntity, whatever its code.
        NotifyMsgEntity notifyMsgEntity = (NotifyMsgEntity) arg;
        int code = notifyMsgEntity.getCode();
        if (code == 17) {
            updateNightMode();
        }

        // 163 always shows the right button, but resets the label to edit only when its data is
        // true; with false the current label and editOffered stay as they were.
        if (code == 163) {
            Boolean canEdit = (Boolean) notifyMsgEntity.getData();
            if (canEdit) {
                editOffered = true;
                titleBar.setRightBtnText(getResources().getString(R.string.edit));
            }
            titleBar.showRightBtn(true);
        } else if (code == 164) {
            titleBar.showRightBtn(false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back in landscape is consumed here: it leaves player fullscreen mode if that is active,
        // posts code 158 and forces portrait. In portrait, Back falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (VideoPlayerManager.getInstance(this).isFullScreenMode()) {
                VideoPlayerManager.getInstance(this).setFullScreenMode(false);
                NotifyObservable.getInstance().postCode(158);
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the manager reports fullscreen mode, the layout is left untouched on rotation.
        if (VideoPlayerManager.getInstance(this).isFullScreenMode()) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            contentLayout.setVisibility(View.VISIBLE);
            fullscreenContainer.setVisibility(View.GONE);
        } else {
            contentLayout.setVisibility(View.GONE);
            fullscreenContainer.setVisibility(View.VISIBLE);
            //全屏添加VideoView
            IjkVideoView videoPlayerView = VideoPlayerManager.getInstance(this).getPlayerView();
            // A View can have only one parent, and addView throws if it already has one, so the
            // player is detached first. removeAllViews also drops any siblings it had in that
            // parent.
            ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            fullscreenContainer.removeAllViews();
            fullscreenContainer.addView(videoPlayerView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared player is released before the observer is removed, so no notification can
        // reach this destroyed activity afterwards.
        VideoPlayerManager.getInstance(this).release();
        NotifyObservable.getInstance().deleteObserver(this);
    }
}

/*
 * Shows a full-screen paged walkthrough of guide images with a row of dots and a moving red
 * marker, then opens MainActivity. onCreate first asks GuideHelper whether to show the guide; if
 * not, it records the "isentered" preference and goes straight to MainActivity. Otherwise
 * initGuideImages builds one ImageView and one grey dot per drawable. A one-time layout listener
 * measures the dot spacing, and GuidePageChangeListener slides the red marker by that spacing and
 * reveals the start button on the last page. The ImageViews in guideImages are created once and
 * reused by GuidePagerAdapter.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.analytics.agent.StatisticsAgent;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.AppConfig;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.config.ChannelConfig;
import com.cyralin.eastfirst.helper.GuideHelper;
import com.cyralin.eastfirst.utils.ResourceUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;

/**
 * @类名: GuideActivity
 * @功能描述: 引导页面
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager guideViewPager; //引导页面ViewPager
    private ImageButton experienceButton; //开始体验
    private ArrayList<ImageView> guideImages;
    private LinearLayout pointsLayout; //引导页面的点
    private View redPoint; //红色的移动点
    /**
     * Pixel gap between the left edges of two neighbouring dots. It stays 0 until the first layout
     * pass, so the red marker does not move if pages are scrolled before then.
     */
    private int pointsDistance; //引导点之间的距离
    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The fullscreen flag is set on the window before super.onCreate. Android requires
        // requestWindowFeature to be called before setContentView, which is why it sits between
        // the two.
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide); //导航页布局文件
        // When this finishes the activity, initViews below still runs on the already-inflated
        // layout.
        jumpIfEntered();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.currentActivity = this;
        StatisticsAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatisticsAgent.onPause(this);
    }

    //判断用户是否已经看过导航页，如果是则直接进入MainActivity
    private void jumpIfEntered() {
        if (!GuideHelper.getInstance(ResourceUtils.getContext()).shouldShowGuide()) {
            // onDestroy checks this preference before it releases the background bitmap.
            PreferenceUtils.put(getApplicationContext(), "isentered", true);
            startActivity(new Intent(GuideActivity.this, MainActivity.class));
            finish();
        }
    }

    private void initViews() {

        guideViewPager = (ViewPager) findViewById(R.id.vp_guide_bg);
        pointsLayout = (LinearLayout) findViewById(R.id.ll_guide_points);
        redPoint = findViewById(R.id.guide_red_point);
        rootView = (RelativeLayout) findViewById(R.id.rl_rootview);
        experienceButton = (ImageButton) findViewById(R.id.bt_guide_experice);
        experienceButton.setOnClickListener(this);
        initGuideImages();

        //获取视图树对象，监听布局事件
        redPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                //在这个方法里面可以拿到视图对象的高宽。
                redPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Removing the listener first makes this run only once. Each dot is 8dp wide and
                // every dot after the first has an 8dp left margin, so the gap from dot 0 to dot 1
                // is 16dp in pixels. This needs at least two dots, which both image sets provide.
                pointsDistance = pointsLayout.getChildAt(1).getLeft() - pointsLayout.getChildAt(0).getLeft();
                System.out.println("pointsDis:" + pointsDistance);
            }
        });

        guideViewPager.setAdapter(new GuidePagerAdapter());

        guideViewPager.setOnPageChangeListener(new GuidePageChangeListener());

    }

    private void initGuideImages() {
        //要展示的页面图片，这里使用R.drawable定义
        //DFTT、TTKB渠道多加一个引导页
        int imageIds[];
        // The two named channels get four pages starting with guide1; every other channel gets
        // three.
        if ("DFTT".equals(ChannelConfig.CHANNEL) || "TTKB".equals(ChannelConfig.CHANNEL)) {
            imageIds = new int[]{R.drawable.guide1, R.drawable.guide2,
                    R.drawable.guide3,R.drawable.guide4};
        } else {
            imageIds = new int[]{R.drawable.guide2, R.drawable.guide3, R.drawable.guide4};
        }
        guideImages = new ArrayList<ImageView>();
        for (int i = 0; i < imageIds.length; i++) {

            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundResource(imageIds[i]);
            guideImages.add(imageView);

            //设置点之间的距离使用LayoutParams
            View pointView = new View(getApplicationContext());
            pointView.setBackgroundResource(R.drawable.guide_nomal_point);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ResourceUtils.dp2px(8), ResourceUtils.dp2px(8));
            // The first dot has no left margin so the row starts flush, and each later dot sits
            // 8dp after the previous one.
            if (i != 0) {
                params.leftMargin = ResourceUtils.dp2px(8);
            }

            pointView.setLayoutParams(params);
            pointsLayout.addView(pointView);
        }
    }


    //翻动导航页时红点移动，点消失
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

            // The marker's left margin follows the fractional page. For example, with
            // pointsDistance 32, halfway from page 1 to page 2 (position 1, offset 0.5) gives (1 +
            // 0.5) * 32 = 48.
            int len = (int) ((position + positionOffset) * pointsDistance);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) redPoint.getLayoutParams();

            params.leftMargin = len;

            redPoint.setLayoutParams(params);
        }

        @Override
        public void onPageSelected(int position) {

            // On the last page, index size minus one (3 with four images), the start button
            // replaces the dots and the marker. Any other page restores them.
            if (position == guideImages.size() - 1) {
                experienceButton.setVisibility(View.VISIBLE);
                pointsLayout.setVisibility(View.GONE);
                redPoint.setVisibility(View.GONE);
            } else {
                experienceButton.setVisibility(View.GONE);
                pointsLayout.setVisibility(View.VISIBLE);
                redPoint.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * 释放ImageView资源
     *
     * @param view ImageView
     */
    public void releaseImageViewResource(View view) {
        if (view != null) {
            Drawable drawable = view.getBackground();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bmpDraw = (BitmapDrawable) drawable;
                Bitmap bmp = bmpDraw.getBitmap();
                // Only a BitmapDrawable's bitmap is recycled, and the isRecycled check keeps a
                // second call from recycling it again.
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resources are released only when the "isentered" flag stored by jumpIfEntered is set.
        // The root background is detached after its bitmap is recycled.
        if (PreferenceUtils.get(getApplicationContext(), "isentered", false)) {
            releaseImageViewResource(rootView);
            rootView.setBackgroundDrawable(null);
            experienceButton = null;
            rootView = null;
        }
    }

    @Override
    public void onClick(View v) {
        //点击体验按钮跳转到主页面
        startActivity(new Intent(GuideActivity.this, MainActivity.class));
        // Sets the transition for the switch to MainActivity, so it is called right after
        // startActivity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return guideImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same ImageView objects are added and removed each time. destroyItem must remove
            // a view before instantiateItem can add it again, because a View can have only one
            // parent.
            ImageView imageView = guideImages.get(position);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

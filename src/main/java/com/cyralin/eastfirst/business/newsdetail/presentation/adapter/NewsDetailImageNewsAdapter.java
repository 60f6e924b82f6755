/*
 * Builds every ViewPager page in code from the bean list. A bean of type 2 becomes a list of
 * recommended entries, and any other bean becomes a zoomable picture with its text at the bottom.
 * A tap on a picture first notifies the ImageModeListener and then calls notifyDataSetChanged.
 * Because getItemPosition always returns POSITION_NONE, every live page is then rebuilt, and each
 * picture text reads its visibility again from NewsDetailImageNewsActivity.sNeedSlide. Image mode
 * therefore reaches pages already on screen only through this rebuild.
 */
package com.cyralin.eastfirst.business.newsdetail.presentation.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.PhotoEndAdManager;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.common.domain.model.ImageNewsBean;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.widget.photoview.PhotoView;
import com.cyralin.eastfirst.common.view.widget.photoview.PhotoViewAttacher;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * Pages of an album: each picture (zoomable) with its text, and after the last one the recommend
 * page (type 2) listing recommended news and ads. A tap on a picture toggles image mode, which
 * hides the texts.
 */
public class NewsDetailImageNewsAdapter extends PagerAdapter {

    private final Activity activity;
    /**
     * The list is read directly, so getCount and the pages follow its current contents.
     */
    private final List<ImageNewsBean> beans;
    private final ViewPager viewPager;
    private String imageCount;
    /**
     * This listener may stay null; toggleImageMode checks for that.
     */
    private ImageModeListener imageModeListener;

    public NewsDetailImageNewsAdapter(Activity activity, List<ImageNewsBean> beans, ViewPager viewPager) {
        this.activity = activity;
        this.beans = beans;
        this.viewPager = viewPager;
    }

    public void setImageCount(String imageCount) {
        this.imageCount = imageCount;
    }

    public void setImageModeListener(ImageModeListener imageModeListener) {
        this.imageModeListener = imageModeListener;
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager destroy and instantiate again every live page on
        // notifyDataSetChanged, which is how a toggle refreshes the texts.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageNewsBean bean = beans.get(position);
        // Only type 2 gives the recommend page; type 0, 1 or any other value gives a picture page.
        View page = bean.getType() == 2 ? recommendPage(bean) : picturePage(bean, position);
        // The page view itself is returned as the key object, which isViewFromObject matches by
        // identity.
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    private View picturePage(ImageNewsBean bean, int position) {
        FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(Color.BLACK);
        PhotoView photoView = new PhotoView(activity);
        // Photo taps and view taps both run the same toggle, so either tap switches image mode.
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                toggleImageMode();
            }
        });
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                toggleImageMode();
            }
        });
        page.addView(photoView);
        ImageLoader.loadImage(activity, photoView, bean.getImageUrl());
        TextView text = new TextView(activity);
        // The fixed id R.id.tv_image_text lets the text be found inside a page with findViewById.
        text.setId(R.id.tv_image_text);
        text.setTextColor(Color.WHITE);
        // The padding is in pixels. The large bottom value lifts the text well above the page's
        // bottom edge.
        text.setPadding(24, 16, 24, 200);
        text.setText(bean.getText());
        // The visibility is fixed when the page is built; a later change to sNeedSlide shows only
        // after the pages are rebuilt.
        text.setVisibility(NewsDetailImageNewsActivity.sNeedSlide ? View.VISIBLE : View.GONE);
        page.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return page;
    }

    private void toggleImageMode() {
        if (imageModeListener != null) {
            imageModeListener.onToggle();
        }
        // This runs after the listener, so the rebuilt pages see whatever state the listener
        // changed.
        notifyDataSetChanged();
    }

    private View recommendPage(ImageNewsBean bean) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.BLACK);
        page.setPadding(24, 160, 24, 24);
        // The album's url is captured here for the ad click handler of every item.
        final String newsUrl = bean.getNewsurl();
        // If the data is null, the page is black and has no items.
        if (bean.getData() != null) {
            for (final NewsEntity entity : bean.getData()) {
                TextView item = new TextView(activity);
                item.setTextColor(Color.WHITE);
                item.setPadding(0, 24, 0, 24);
                // Whether an entry is an ad is decided once, when the page is built. That result
                // chooses both the label suffix and the click path.
                final boolean ad = AdEntityChecker.isAdEntity(entity);
                item.setText(ad ? entity.getTopic() + "  广告" : entity.getTopic());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An ad click goes to PhotoEndAdManager together with the album's url. Any
                        // other entry opens through NewsNavigator with the source
                        // "imagerecommend".
                        if (ad) {
                            PhotoEndAdManager.getInstance(activity).onAdClick(entity, v, newsUrl, null);
                        } else {
                            NewsNavigator.openNewsByUrl(activity, entity.getType(), entity.getUrl(), "imagerecommend");
                        }
                    }
                });
                page.addView(item);
            }
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view itself, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface ImageModeListener {
        void onToggle();
    }
}

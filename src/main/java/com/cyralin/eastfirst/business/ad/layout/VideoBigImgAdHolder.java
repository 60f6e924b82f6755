/*
 * Builds and rebinds one feed row that shows a large still image for a video-style ad, keeping
 * child views in a VideoBigImgAdHolder stored as the row's tag. Each bind restyles the row and
 * sizes the media area to 16:9 of the screen width. It then picks an image URL from the entity or
 * the ad's own image, and fills logo, hot words, gap, title and source. The ad button and the root
 * view both get throttled click listeners that read the holder's AdBinder at click time. The
 * button splits download ads between two AdDownloadManager handlers, while the root tries the GL
 * handler before the general ad click.
 */
package com.cyralin.eastfirst.business.ad.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.AdDownloadManager;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.newsstream.support.ResourceCache;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * 推荐流视频大广告样式
 */
public class VideoBigImgAdHolder {

    public View rootView;
    public TextView titleText;
    public TextView sourceText;
    public RelativeLayout infoLayout;
    public LinearLayout hotWordLayout;
    public ImageView adLogo;
    public RelativeLayout videoLayout;
    public View lineView;
    public ImageView bigImage;

    public View gapView;

    public ADShowBtnView adShowBtn;

    /**
     * This field is private; it is set on each bind and read only by this class's click listeners.
     */
    private AdBinder adBinder;


    /**
     * Binds one big-image ad row. A non-null convertView must carry a VideoBigImgAdHolder tag, and
     * titleInfo is passed through to the click handlers.
     */
    public static View bindView(final int adapterPos, View convertView, final NewsEntity entity, final Context context,
                                TitleInfo titleInfo, NewsListAdapter.ItemActionListener listener, final int pos, final List<NewsEntity> lists) {

        View rowView = convertView;
        final VideoBigImgAdHolder holder;
        if (convertView == null) {
            holder = new VideoBigImgAdHolder();

            rowView = LayoutInflater.from(context).inflate(R.layout.item_video_xxl_big_img_ad, null);
            holder.rootView = rowView.findViewById(R.id.root);

            holder.adShowBtn = (ADShowBtnView)rowView.findViewById(R.id.ad_show_btn);

            holder.sourceText = (TextView) rowView.findViewById(R.id.tv_video_source);

            holder.titleText = (TextView) rowView.findViewById(R.id.tv_video_title);
            holder.videoLayout = (RelativeLayout) rowView.findViewById(R.id.layout_video);
            holder.infoLayout = (RelativeLayout) rowView.findViewById(R.id.layout_info);
            holder.hotWordLayout = (LinearLayout) rowView.findViewById(R.id.layout_hot_word);
            holder.lineView = rowView.findViewById(R.id.view_line);
            holder.gapView = rowView.findViewById(R.id.view_gap);

            holder.bigImage = (ImageView) rowView.findViewById(R.id.img_big_img);

            holder.adLogo = ((ImageView) rowView.findViewById(R.id.iv_ad_logo));

            rowView.setTag(holder);
        } else {
            holder = (VideoBigImgAdHolder) convertView.getTag();
        }
        // A new AdBinder is made on every bind. The click listeners read holder.adBinder
        // when clicked, so they always use the binder from the latest bind.
        holder.adBinder = new AdBinder(holder.rootView);

        holder.lineView.setBackgroundColor(ResourceCache.getColor(R.color.common_line_day));
        holder.gapView.setBackgroundColor(ResourceCache.getColor(R.color.video_item_gap_day));
        holder.sourceText.setTextColor(ResourceCache.getColor(R.color.beauty_item_bottom_text));
        holder.titleText.setTextColor(ResourceCache.getColor(R.color.white));
        holder.infoLayout.setBackgroundDrawable(ResourceCache.getDrawable(R.drawable.listview_item_backgroud_day));

        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams layoutParams = holder.videoLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        // The same 16:9 rule applies, with integer division, so a 720 px wide screen gives 6480 /
        // 16 = 405 px.
        layoutParams.height = screenWidth * 9 / 16;
        holder.videoLayout.setLayoutParams(layoutParams);


        // The URL is chosen in order: first the src of the first getLbimg image, and if that is
        // null or empty, AdEntityChecker.getAdImageUrl. An entity with neither ends with no URL.
        String imgSrc = null;
        if (entity.getLbimg() != null && entity.getLbimg().size() != 0) {
            imgSrc = entity.getLbimg().get(0).getSrc();
        }

        if (imgSrc == null || imgSrc.equals("")) {
            imgSrc = AdEntityChecker.getAdImageUrl(entity);
        }
        // With no URL at all, bigImage shows the video background instead of a recycled row's picture.
        if (!TextUtils.isEmpty(imgSrc)) {
            // Opacity is reset to 1 only when a URL was found; with no URL the view keeps whatever
            // alpha it had.
            ViewHelper.setAlpha(holder.bigImage, 1.0f);
        }
        ImageLoader.displayImage(context, holder.bigImage, imgSrc, ResourceCache.getDrawable(R.drawable.video_detail_backgroud));

        AdEntityChecker.bindAdLogo(holder.adLogo, entity);
        new HotWordBinder().bindHotWords(entity, holder.hotWordLayout);

        // The last item shows its gap.
        if (adapterPos + 1 < lists.size()) {
            // The gap is hidden only when the next item in lists has type divider_flag, so
            // adapterPos must index the same list that is passed in.
            if ("divider_flag".equals(lists.get(adapterPos + 1).getType())) {
                //下一个item是分隔符时隐藏间隔
                holder.gapView.setVisibility(View.GONE);
            } else {
                holder.gapView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.gapView.setVisibility(View.VISIBLE);
        }

        holder.titleText.setText(entity.getTopic());
        holder.sourceText.setText(entity.getSource());

        holder.adShowBtn.bindAd(entity);

        // A final copy gives the anonymous listeners access to the row.
        final View viewCopy = rowView;
        // The whole ad-button click is throttled. Download ads first go to handleGlAdClick and
        // fall back to handleDspAdClick only when it returns false. Any other ad goes to
        // handleAdClick with the row view.
        holder.adShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.canClick()) {
                    AdLocationInfo adLocationInfo = null;
                    if (holder.adBinder != null) {
                        adLocationInfo = holder.adBinder.getAdLocationInfo();
                    }

                    if (AdEntityChecker.isDownloadAd(entity)) {
                        ADShowBtnView adShowBtn = (ADShowBtnView) view;
                        // The download manager is fetched with the application context from
                        // AppUtils, not the context passed to bindView.
                        AdDownloadManager adDownloadManager = AdDownloadManager.getInstance(AppUtils.getContext());
                        if (!adDownloadManager.handleGlAdClick(entity, adShowBtn, adLocationInfo)) {
                            adDownloadManager.handleDspAdClick(entity, adShowBtn, titleInfo, "vedioplay");
                        }

                    } else {
                        AdEntityChecker.handleAdClick(entity, titleInfo, context, viewCopy, false, "vedioplay", adLocationInfo);
                    }

                }
            }
        });

        AdEntityChecker.bindAdView(entity, rowView);

        // This final local copy lets the root listener pass the button to handleGlAdClick.
        final ADShowBtnView adShowBtn = holder.adShowBtn;
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ClickThrottle.canClick()) {
                    AdLocationInfo adLocationInfo = null;
                    if (holder.adBinder != null) {
                        adLocationInfo = holder.adBinder.getAdLocationInfo();
                    }

                    // A root click tries handleGlAdClick for every ad, download or not. Only when
                    // it returns false does handleAdClick run, and it gets the clicked root view
                    // rather than the whole row.
                    if (!AdDownloadManager.getInstance(context).handleGlAdClick(entity, adShowBtn, adLocationInfo)) {
                        AdEntityChecker.handleAdClick(entity, titleInfo, context, view, false, "vedioplay", adLocationInfo);
                    }
                }
            }
        });

        return rowView;
    }
}

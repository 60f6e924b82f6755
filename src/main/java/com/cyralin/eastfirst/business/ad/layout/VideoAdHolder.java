/*
 * Builds and rebinds one recommendation-feed row that shows a video ad, keeping child views in a
 * VideoAdHolder stored as the row's tag. Each call to bindView inflates and caches the views on
 * first use. It then restyles the row, sizes the video area to 16:9 of the screen width, loads the
 * thumbnail, shows or hides the bottom gap from the next list item, and fills title, duration,
 * source, ad logo and hot words. The ad button and the root view get click listeners that read the
 * holder's AdBinder at click time for the ad location. Download ads go to AdDownloadManager, and
 * other ads go to the video-ad click path.
 */
package com.cyralin.eastfirst.business.ad.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.time.TimeUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.AdDownloadManager;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.bean.AdLocationInfo;
import com.cyralin.eastfirst.business.newsstream.support.ResourceCache;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.video.support.adapter.VideoItemClickFactory;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * 推荐流视频样式
 */
public class VideoAdHolder {

    /**
     * View references are filled once when the row is inflated and reused by every later bind of
     * the same row view.
     */
    public View rootView;
    public ImageView thumbImage;
    public TextView titleText;
    public TextView sourceText;
    public TextView timeText;
    public RelativeLayout infoLayout;
    public LinearLayout hotWordLayout;
    public ImageView adLogo;
    public RelativeLayout coverLayout;
    public RelativeLayout videoLayout;
    public FrameLayout containerLayout;
    public View lineView;
    public ImageView playIcon;
    public View gapView;

    public ADShowBtnView adShowBtn;

    /**
     * A new AdBinder replaces this on every bind, and the click listeners read the field when
     * clicked instead of capturing a binder, so they see the one from the latest bind.
     */
    public AdBinder adBinder;

    /**
     * Binds one video ad row. A non-null convertView must carry a VideoAdHolder tag. clickProvider
     * may be null, and then the info and cover areas get no listeners from this bind.
     */
    public static View bindView(final int adapterPos, View convertView, final NewsEntity entity, final Context context,
                                final TitleInfo titleInfo, NewsListAdapter.ItemActionListener listener, final int pos, final List<NewsEntity> lists, VideoItemClickFactory.OnItemClickProvider clickProvider) {
        View rowView = convertView;

        final VideoAdHolder holder;
        // A null convertView means there is no reusable row, so a fresh layout is inflated and
        // each child is looked up once.
        if (convertView == null) {
            holder = new VideoAdHolder();

            // With a null parent, layout attributes on the XML root are not turned into layout
            // params at inflate time.
            rowView = LayoutInflater.from(context).inflate(R.layout.item_video_xxl_video_ad, null);
            holder.rootView = rowView.findViewById(R.id.root);
            holder.adShowBtn = (ADShowBtnView) rowView.findViewById(R.id.ad_show_btn);

            holder.playIcon = (ImageView) rowView.findViewById(R.id.iv_video_play);
            holder.thumbImage = (ImageView) rowView.findViewById(R.id.iv_video_thumb);
            holder.sourceText = (TextView) rowView.findViewById(R.id.tv_video_source);
            holder.timeText = (TextView) rowView.findViewById(R.id.tv_video_time);
            holder.titleText = (TextView) rowView.findViewById(R.id.tv_video_title);
            holder.videoLayout = (RelativeLayout) rowView.findViewById(R.id.layout_video);
            holder.infoLayout = (RelativeLayout) rowView.findViewById(R.id.layout_info);
            holder.coverLayout = (RelativeLayout) rowView.findViewById(R.id.layout_video_cover);
            holder.hotWordLayout = (LinearLayout) rowView.findViewById(R.id.layout_hot_word);
            holder.lineView = rowView.findViewById(R.id.view_line);
            holder.gapView = rowView.findViewById(R.id.view_gap);
            holder.containerLayout = (FrameLayout) rowView.findViewById(R.id.layout_video_container);
            holder.adLogo = ((ImageView) rowView.findViewById(R.id.iv_ad_logo));

            // The tag is what lets the else branch get this holder back when the view returns as
            // convertView.
            rowView.setTag(holder);
        } else {
            // This assumes the recycled view came from this method; a tag of another type throws
            // ClassCastException here.
            holder = (VideoAdHolder) convertView.getTag();
        }
        holder.adBinder = new AdBinder(rowView);
        // Colors and the info background are set on every bind, so a recycled row never keeps
        // styling from an earlier item.
        holder.lineView.setBackgroundColor(ResourceCache.getColor(R.color.common_line_day));
        holder.gapView.setBackgroundColor(ResourceCache.getColor(R.color.video_item_gap_day));
        holder.sourceText.setTextColor(ResourceCache.getColor(R.color.beauty_item_bottom_text));
        holder.titleText.setTextColor(ResourceCache.getColor(R.color.white));
        holder.infoLayout.setBackgroundDrawable(ResourceCache.getDrawable(R.drawable.listview_item_backgroud_day));

        int screenWidth = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams layoutParams = holder.videoLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        // Height is 9/16 of the screen width with integer division; for example, a 1080 px wide
        // screen gives 9720 / 16 = 607 px.
        layoutParams.height = screenWidth * 9 / 16;
        holder.videoLayout.setLayoutParams(layoutParams);

        List<Image> lbimgs = entity.getLbimg();
        // Only the first getLbimg image is used; a null or empty list gives an empty URL, with the
        // video background drawable passed as the loader's placeholder.
        String thumbnailUrl = lbimgs != null && lbimgs.size() > 0 ? lbimgs.get(0).getSrc() : "";
        ImageLoader.loadImage(context, holder.thumbImage, thumbnailUrl, ResourceCache.getDrawable(R.drawable.video_detail_backgroud));

        // The gap is hidden only when the next item in lists has type divider_flag, and the last
        // item keeps it. With 5 items, adapterPos 4 shows the gap, and adapterPos 2 hides it if
        // item 3 is a divider. adapterPos must index the same list that is passed in.
        if (adapterPos + 1 < lists.size()) {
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
        holder.timeText.setText(TimeUtils.formatDuration(entity.getVideoalltime()));
        holder.sourceText.setText(entity.getSource());
        AdEntityChecker.bindAdLogo(holder.adLogo, entity);

        if (clickProvider != null) {
            holder.infoLayout.setOnClickListener(clickProvider.getClickListener(adapterPos, holder));
            holder.coverLayout.setOnClickListener(clickProvider.getClickListener(adapterPos, holder));
        }

        new HotWordBinder().bindHotWords(entity, holder.hotWordLayout);

        holder.adShowBtn.bindAd(entity);

        // This final copy lets both anonymous listeners pass the whole row to the click handlers.
        final View viewCopy = rowView;
        // On the ad button, download ads are throttled by ClickThrottle. They call handleAdClick
        // when shouldReportClick allows, then pass to AdDownloadManager, and call handleAdClick
        // again when that returns true. Other ads go unthrottled to handleVideoAdClick.
        holder.adShowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location info is fetched at click time, so it comes from the AdBinder of the
                // most recent bind, and it stays null when no binder is set.
                AdLocationInfo adLocationInfo = null;
                if (holder.adBinder != null) {
                    adLocationInfo = holder.adBinder.getAdLocationInfo();
                }
                if (AdEntityChecker.isDownloadAd(entity)) {
                    if (ClickThrottle.canClick()) {
                        ADShowBtnView adShowBtn = (ADShowBtnView) view;
                        if (AdEntityChecker.shouldReportClick(entity)) {
                            AdEntityChecker.handleAdClick(entity, titleInfo, context, viewCopy, true, "vedioplay", adLocationInfo);
                        }
                        if (AdDownloadManager.getInstance(context).handleAdClick(context, entity, adShowBtn)) {
                            AdEntityChecker.handleAdClick(entity, titleInfo, context, viewCopy, true, "vedioplay", adLocationInfo);
                        }

                    }
                } else {
                    // 视频容器中还没有播放器时才可播放
                    boolean canVideoPlay = holder.containerLayout.getChildCount() <= 0;
                    AdEntityChecker.handleVideoAdClick(context, entity, titleInfo, viewCopy, canVideoPlay, false, "vedioplay", adLocationInfo);

                }
            }
        });

        AdEntityChecker.bindAdView(entity, rowView);

        // A root click has no throttle and no download check: every click goes to
        // handleVideoAdClick, with playback allowed only while the video container has no
        // children.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdLocationInfo adLocationInfo = null;
                if (holder.adBinder != null) {
                    adLocationInfo = holder.adBinder.getAdLocationInfo();
                }
                boolean canVideoPlay = holder.containerLayout.getChildCount() <= 0;
                AdEntityChecker.handleVideoAdClick(context, entity, titleInfo, viewCopy, canVideoPlay, false, "vedioplay", adLocationInfo);
            }
        });

        return rowView;
    }
}

/*
 * Builds or recycles a news-feed row for a video item: a thumbnail with a duration label next to
 * the title. getView inflates the layout once and stores the holder as the row's tag. Each call
 * rebinds counts, labels, duration, thumbnail size and image, colors, title and close listeners
 * for the entity at the position. The thumbnail's source list depends on the column type in
 * titleInfo. The title is measured to choose which of two metadata rows is shown, and both rows
 * are filled with the same data beforehand.
 */
package com.cyralin.eastfirst.business.newsstream.view.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.time.TimeUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.newsstream.view.helper.NewsLabelHelper;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

/**
 * 头条列表item,新闻图片为含小图
 */
public class TopNewsVideoSmallItemView {

    /**
     * Fields ending in 1 mirror their unsuffixed counterparts. getView fills both sets, and the
     * measured title's line count decides which container is visible.
     */
    private TextView mSource;
    private TextView mSource1;
    private TextView mDate;
    private TextView mDate1;
    private TextView mComment;
    private TextView mComment1;
    private TextView mRead;
    private TextView mRead1;
    private ImageView mVideoImage;
    private TextView mTitle;
    private ImageView mCloseButton;
    private ImageView mCloseButton1;
    private TextView mTime;
    private LinearLayout mRootLayout;
    private LinearLayout mTimeLayout;
    private LinearLayout mTimeLayout1;
    private RelativeLayout mVideoLayout;
    private View mDivider;
    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;
    private ImageView mStopButton;

    /**
     * Rebuilt on each bind around the row view being returned, so it never refers to an earlier
     * row.
     */
    public AdBinder adHolder;

    /**
     * Precondition: titleInfo must be non-null because its column type is read. A non-null
     * convertView must come from this method, since its tag is cast to this class.
     */
    public static View getView(Context context, NewsListAdapter adapter, final int position, View convertView, ViewGroup parent,
                               TitleInfo titleInfo, final NewsListAdapter.ItemActionListener listener, int dividerPosition) {

        final TopNewsVideoSmallItemView viewHolder;

        // Child views are looked up only on fresh inflation; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            viewHolder = new TopNewsVideoSmallItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topnews_video_small_item, parent, false);
            viewHolder.mTopLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
            viewHolder.mBottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            viewHolder.mVideoImage = (ImageView) convertView.findViewById(R.id.iv_video);
            viewHolder.mStopButton = (ImageView) convertView.findViewById(R.id.iv_stop);
            viewHolder.mTitle = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_news_source);
            viewHolder.mSource1 = (TextView) convertView.findViewById(R.id.tv_news_source1);
            viewHolder.mDate = (TextView) convertView.findViewById(R.id.tv_news_date);
            viewHolder.mDate1 = (TextView) convertView.findViewById(R.id.tv_news_date1);
            viewHolder.mComment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.mComment1 = (TextView) convertView.findViewById(R.id.tv_comment1);
            viewHolder.mRead = (TextView) convertView.findViewById(R.id.tv_read);
            viewHolder.mRead1 = (TextView) convertView.findViewById(R.id.tv_read1);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mRootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.mTimeLayout = (LinearLayout) convertView.findViewById(R.id.layout_time);
            viewHolder.mTimeLayout1 = (LinearLayout) convertView.findViewById(R.id.layout_time1);
            viewHolder.mVideoLayout = (RelativeLayout) convertView.findViewById(R.id.layout_video);
            viewHolder.mDivider = convertView.findViewById(R.id.view_line);
            viewHolder.mCloseButton = (ImageView) convertView.findViewById(R.id.iv_close);
            viewHolder.mCloseButton1 = (ImageView) convertView.findViewById(R.id.iv_close1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopNewsVideoSmallItemView) convertView.getTag();
        }
        viewHolder.adHolder = new AdBinder(convertView);


        final NewsEntity video = (NewsEntity) adapter.getItem(position);

        // Counts and tag labels go into both metadata rows, since which one is visible is decided
        // only after the title is measured.
        NewsLabelHelper.setDualCommentAndRead(video,
                viewHolder.mComment, viewHolder.mRead,
                viewHolder.mComment1, viewHolder.mRead1);

        NewsLabelHelper.setSourceTextColor(viewHolder.mTitle, video);

        NewsLabelHelper.fillTagLabels(video, viewHolder.mTimeLayout, titleInfo);
        NewsLabelHelper.fillTagLabels(video, viewHolder.mTimeLayout1, titleInfo);
        // Duration comes from getVideoalltime and is formatted by TimeUtils.
        viewHolder.mTime.setText(TimeUtils.formatDuration(video.getVideoalltime()));

        // Same sizing as the single-image row: 57/167 of the screen width minus 41dp, with a 7:5
        // ratio. At 1080px and density 3 that is 326 by 232. It is recomputed on every bind rather
        // than only at inflation.
        float density = context.getResources().getDisplayMetrics().density;
        int width = ScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams imageSize = viewHolder.mVideoImage.getLayoutParams();
        imageSize.width = width - (int) (41 * density);
        imageSize.width = (imageSize.width) * 57 / 167;
        imageSize.height = imageSize.width * 5 / 7;
        viewHolder.mVideoImage.setLayoutParams(imageSize);

        String imgUrl;
        // Column type 1 takes the thumbnail from imgstr and any other type from lbimg. A null or
        // empty list yields an empty URL instead of throwing.
        if (titleInfo.getColumntype() == 1) {
            List<Image> imgstr = video.getImgstr();
            imgUrl = (imgstr != null && imgstr.size() > 0) ? imgstr.get(0).getSrc() : "";
        } else {
            List<Image> lbimg = video.getLbimg();
            imgUrl = (lbimg != null && lbimg.size() > 0) ? lbimg.get(0).getSrc() : "";
        }
        ViewHelper.setAlpha(viewHolder.mVideoImage, 1.7f);

        // Day styling is reapplied on every bind, so recycled rows end up identical whatever they
        // showed before.
        viewHolder.mRootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        viewHolder.mDivider.setBackgroundColor(AppUtils.getColor(R.color.day_line));
        viewHolder.mSource.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mRead.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mRead1.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mComment.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mComment1.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mCloseButton.setImageResource(R.drawable.news_close_day);

        ImageLoader.displayImage(context, viewHolder.mVideoImage, imgUrl, R.drawable.detail_backgroud);

        //标题字体大小设置
        int size = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        viewHolder.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, size));
        viewHolder.mTitle.setText(video.getTopic());
        //子View将要显示的新的空间的大小.
        int titleWidth = (width - (int) (41 * density)) * 110 / 167;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST);
        //特测量的子元素要显示的大小
        int heightSpec = View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.UNSPECIFIED);
        viewHolder.mTitle.measure(widthSpec, heightSpec);
        // Fewer than three lines shows the top metadata row with a 40px top margin and collapses
        // the bottom one to zero height. Otherwise the bottom row shows with a 10px margin and the
        // title is capped at three lines. Both containers are set in each branch, so recycled rows
        // never keep an earlier arrangement.
        if (viewHolder.mTitle.getLineCount() < 3) {
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mTopLayout.getLayoutParams();
            topLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            topLayoutParams.setMargins(0, 40, 0, 0);
            viewHolder.mTopLayout.setLayoutParams(topLayoutParams);
            viewHolder.mTopLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mBottomLayout.getLayoutParams();
            bottomLayoutParams.height = 0;
            bottomLayoutParams.setMargins(0, 0, 0, 0);
            viewHolder.mBottomLayout.setLayoutParams(bottomLayoutParams);
            viewHolder.mBottomLayout.setVisibility(View.INVISIBLE);
        } else {
            RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mTopLayout.getLayoutParams();
            topLayoutParams.height = 0;
            topLayoutParams.setMargins(0, 0, 0, 0);
            viewHolder.mTopLayout.setLayoutParams(topLayoutParams);
            viewHolder.mTopLayout.setVisibility(View.INVISIBLE);
            RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) viewHolder.mBottomLayout.getLayoutParams();
            bottomLayoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bottomLayoutParams.setMargins(0, 10, 0, 0);
            viewHolder.mBottomLayout.setLayoutParams(bottomLayoutParams);
            viewHolder.mBottomLayout.setVisibility(View.VISIBLE);
            viewHolder.mTitle.setMaxLines(3);
        }

        // The source goes into both metadata rows, matching the labels and counts filled earlier.
        viewHolder.mSource.setText(video.getSource());
        viewHolder.mSource1.setText(video.getSource());

        // Both close buttons get fresh listeners on each bind, reporting this call's position and
        // entity. The click is logged and forwarded only when a listener exists.
        viewHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ClickLogHelper.logClick("162", null);
                    listener.onItemAction(v, position, video);
                }
            }
        });
        viewHolder.mCloseButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ClickLogHelper.logClick("162", null);
                    listener.onItemAction(v, position, video);
                }
            }
        });

        // Hidden only at position dividerPosition - 1. The else branch restores the divider on
        // recycled rows.
        if (dividerPosition > 0 && position == dividerPosition - 1) {
            viewHolder.mDivider.setVisibility(View.GONE);
        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}

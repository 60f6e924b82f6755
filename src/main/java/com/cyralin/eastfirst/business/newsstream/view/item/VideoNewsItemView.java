/*
 * Binds one video news row for a list adapter with the view-holder pattern, the class itself being
 * the holder stored in the row view's tag. Each bind fills labels and comment/read counts through
 * NewsLabelHelper and sizes the video area to 16:9 at screen width less 30 dp. It picks a cover
 * image from imgstr or lbimg by the channel's column type and loads it over a placeholder, then
 * sets title, text size, source and formatted duration. The close button reports to the item
 * action listener, and the line of the row above the divider row is hidden.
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
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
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

import java.util.List;

public class VideoNewsItemView {
    public AdBinder adBinder;
    private View viewLine;
    private ImageView ivVideo;
    private ImageView ivStop;
    private TextView tvTitle;
    private TextView tvNewsSource;
    private TextView tvNewsDate;
    private TextView tvNewsTime;
    private TextView tvComment;
    private TextView tvRead;
    private LinearLayout layoutTime;
    private LinearLayout rootLayout;
    private RelativeLayout layoutVideo;
    private ImageView ivClose;

    /**
     * A non-null convertView must hold a VideoNewsItemView tag from an earlier call, or the cast
     * fails; titleInfo must not be null because its column type is read, and the item at position
     * must be a NewsEntity.
     */
    public static View getView(Context context, NewsListAdapter adapter, int position, View convertView,
                         ViewGroup parent, TitleInfo titleInfo, NewsListAdapter.ItemActionListener onItemBtnClickListener, int dividerPosition) {
        VideoNewsItemView mViewHolder;
        // Inflation and view lookup happen once per row; reused rows take the holder from the tag.
        if (convertView == null) {
            mViewHolder = new VideoNewsItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topnews_video_item, parent, false);
            mViewHolder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);
            mViewHolder.ivStop = (ImageView) convertView.findViewById(R.id.iv_stop);
            mViewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            mViewHolder.tvNewsSource = (TextView) convertView.findViewById(R.id.tv_news_source);
            mViewHolder.tvNewsDate = (TextView) convertView.findViewById(R.id.tv_news_date);
            mViewHolder.tvNewsTime = (TextView) convertView.findViewById(R.id.tv_news_time);
            mViewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            mViewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read);
            mViewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.root_layout);
            mViewHolder.layoutTime = (LinearLayout) convertView.findViewById(R.id.layout_time);
            mViewHolder.layoutVideo = (RelativeLayout) convertView.findViewById(R.id.layout_video);
            mViewHolder.viewLine = convertView.findViewById(R.id.view_line);
            mViewHolder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (VideoNewsItemView) convertView.getTag();
        }
        // A fresh AdBinder is bound to the row view on every call.
        mViewHolder.adBinder = new AdBinder(convertView);

        NewsEntity model = (NewsEntity) adapter.getItem(position);
        NewsLabelHelper.setSourceTextColor(mViewHolder.tvTitle, model);
        NewsLabelHelper.fillTagLabels(model,mViewHolder.layoutTime,titleInfo);
        // Counts go through the HideRead variant here, where the text-only row uses
        // setCommentAndReadCount.
        NewsLabelHelper.setCommentAndReadCountHideRead(model, mViewHolder.tvComment, mViewHolder.tvRead);

        float density = context.getResources().getDisplayMetrics().density;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        // For example, 1080 px at density 3 gives 990 px wide, and 990 * 9 / 16 in integer maths
        // gives 556 px high.
        screenWidth = screenWidth - (int) (density * 30);
        ViewGroup.LayoutParams params = mViewHolder.layoutVideo.getLayoutParams();
        params.width = screenWidth;
        // Multiplying before dividing keeps the integer result close to 9/16 of the width;
        // dividing first would drop more.
        params.height = screenWidth * 9 / 16;

        mViewHolder.layoutVideo.setLayoutParams(params);

        // imgpath stays empty when the chosen list is null or empty; only the first image's source
        // is used.
        String imgpath = "";

        // Column type 1 takes the cover from imgstr; any other type takes it from lbimg.
        if (titleInfo.getColumntype() ==1 ){
            List<Image> imagestr = model.getImgstr();
            if (imagestr == null || imagestr.size()<=0){
            }else {
                imgpath = imagestr.get(0).getSrc();
            }
        }else {
            List<Image> imagestr = model.getLbimg();
            if (imagestr == null || imagestr.size()<=0){
            }else {
                imgpath = imagestr.get(0).getSrc();
            }
        }
        com.nineoldandroids.view.ViewHelper.setAlpha(mViewHolder.ivVideo, 1.7f);

        mViewHolder.rootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        mViewHolder.viewLine.setBackgroundColor(AppUtils.getColor(R.color.day_line));
        mViewHolder.tvNewsSource.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.tvRead.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.tvComment.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.ivClose.setImageResource(R.drawable.news_close_day);

        // detail_backgroud is passed as the placeholder; imgpath may be empty here.
        ImageLoader.loadImage(context, mViewHolder.ivVideo,imgpath, R.drawable.detail_backgroud);

        mViewHolder.tvTitle.setText(model.getTopic());
        // The stored size, 18 when unset, is converted by DensityUtils.toPx and applied in raw
        // pixels.
        int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        mViewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX , DensityUtils.toPx(context , textSize));
        mViewHolder.tvNewsSource.setText(model.getSource());

        // The entity's full video length is shown as formatted by TimeUtils.formatDuration.
        mViewHolder.tvNewsTime.setText(TimeUtils.formatDuration(model.getVideoalltime()));

        // A new listener per bind captures this bind's position and entity; a null action listener
        // makes the click do nothing.
        mViewHolder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemBtnClickListener != null){
                    ClickLogHelper.logClick("162", null);
                    onItemBtnClickListener.onItemAction(v, position, model);
                }
            }
        });

        // The row above the divider row hides its line.
        if (dividerPosition > 0 && position == dividerPosition - 1) {
            // For example, dividerPosition 10 hides the line at position 9 only; 0 or less never
            // hides it.
            mViewHolder.viewLine.setVisibility(View.GONE);
        }else {
            mViewHolder.viewLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}

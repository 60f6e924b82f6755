/*
 * Builds or recycles a news-feed row showing three thumbnails with the title. getView inflates the
 * layout once, sizes the three image slots to split the screen width, and stores the holder as the
 * row's tag. Every call then attaches any ad tags on the entity to the row and decides, from the
 * ad state, whether the close button and counts appear. It then rebinds colors, labels, title,
 * images, the picture-count badge and the close listener. The close button's visibility doubles as
 * the non-ad flag that is read later when counts are filled, so that decision must come first.
 */
package com.cyralin.eastfirst.business.newsstream.view.item;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adsdk.core.tag.AdTag;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.newsstream.view.helper.NewsLabelHelper;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DrawableUtil;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

/**
 * 头条列表item,新闻图片为三小图
 */
public class TopNewsThreeImageItemView {

    private TextView mTopic, mSource, mRead;
    private TextView mTime;
    private TextView mComment;
    private ImageView mImage1;
    private ImageView mImage2;
    private ImageView mImage3;
    private ImageView mCloseButton;
    private View mDivider;
    private TextView mImageNumber;
    private LinearLayout mItemLayout;
    private LinearLayout mTimeLayout;
    private RelativeLayout mRlIvThr;
    private ImageView mAdLogo;

    /**
     * Rebuilt on each getView call around the row view being returned.
     */
    public AdBinder adHolder;

    /**
     * Precondition: a non-null convertView must come from this method, since its tag is cast to
     * this class; position indexes adapter.getItem and is captured by the close listener.
     */
    public static View getView(Context context, NewsListAdapter adapter, final int position, View convertView, ViewGroup parent, TitleInfo titleInfo,
                               final NewsListAdapter.ItemActionListener listener, int dividerPosition) {

        final TopNewsThreeImageItemView viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topnews3_item, parent, false);

            viewHolder = new TopNewsThreeImageItemView();
            viewHolder.mItemLayout = (LinearLayout) convertView.findViewById(R.id.ll_item);
            viewHolder.mTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            viewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_source);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            viewHolder.mComment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.mRead = (TextView) convertView.findViewById(R.id.tv_read);
            viewHolder.mImage1 = (ImageView) convertView.findViewById(R.id.iv1);
            viewHolder.mImage2 = (ImageView) convertView.findViewById(R.id.iv2);
            viewHolder.mImage3 = (ImageView) convertView.findViewById(R.id.iv3);
            viewHolder.mCloseButton = (ImageView) convertView.findViewById(R.id.iv_close);
            viewHolder.mRlIvThr = (RelativeLayout) convertView.findViewById(R.id.rl_iv_three);
            viewHolder.mImageNumber = (TextView) convertView.findViewById(R.id.tv_image_news_number);
            viewHolder.mAdLogo = (ImageView) convertView.findViewById(R.id.iv_ad_logo);

            // Sizing runs only on fresh inflation, and recycled rows keep the sizes set here. Each
            // slot is one third of the screen width minus 33dp, with a 7:5 ratio. Example: 1080px
            // at density 3 gives (1080 - 99) / 3 = 327 wide and 327 * 5 / 7 = 233 high.
            float density = context.getResources().getDisplayMetrics().density;
            int width = ScreenUtils.getScreenWidth(context);

            ViewGroup.LayoutParams img1Size = viewHolder.mImage1.getLayoutParams();
            img1Size.width = (width - (int) (33.0 * density)) / 3;
            img1Size.height = img1Size.width * 5 / 7;
            viewHolder.mImage1.setLayoutParams(img1Size);

            ViewGroup.LayoutParams img2Size = viewHolder.mImage2.getLayoutParams();
            img2Size.width = (width - (int) (33.0 * density)) / 3;
            img2Size.height = img2Size.width * 5 / 7;
            viewHolder.mImage2.setLayoutParams(img2Size);

            // The third slot's size is applied to its RelativeLayout container, with the same
            // formula as the first two images.
            ViewGroup.LayoutParams img3Size = viewHolder.mRlIvThr.getLayoutParams();
            img3Size.width = (width - (int) (33.0 * density)) / 3;
            img3Size.height = img3Size.width * 5 / 7;
            viewHolder.mRlIvThr.setLayoutParams(img3Size);

            viewHolder.mDivider = convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (TopNewsThreeImageItemView) convertView.getTag();
        }
        viewHolder.adHolder = new AdBinder(convertView);

        final NewsEntity newsEntity = (NewsEntity) adapter.getItem(position);

        // Each ad tag present on the entity gets this row as its container, so the tag follows
        // whichever row view is currently showing its item.
        AdTag adTag = newsEntity.getAdTag();
        if (adTag != null) {
            adTag.setAdContainer(convertView);
        }

        DspAdTag dspAdTag = newsEntity.getDspAdTag();
        if (dspAdTag != null) {
            dspAdTag.setAdContainer(convertView);
        }
        // A GL ad tag is attached only for items with isadv "1" whose isdsp is not "1". "1".equals
        // treats a null flag as not set.
        if ("1".equals(newsEntity.getIsadv()) && !"1".equals(newsEntity.getIsdsp())) {
            GLAdTag glAdTag = newsEntity.getGlAdTag();
            if (glAdTag != null) {
                glAdTag.setAdContainer(convertView);
            }
        }

        // The close button is shown only for plain news: no ad tag, no DSP tag, and not a non-DSP
        // ad item. Ad rows hide it together with the comment and read counts.
        if (adTag == null && dspAdTag == null && !("1".equals(newsEntity.getIsadv()) && !"1".equals(newsEntity.getIsdsp()))) {
            viewHolder.mCloseButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mCloseButton.setVisibility(View.GONE);
            viewHolder.mComment.setVisibility(View.GONE);
            viewHolder.mRead.setVisibility(View.INVISIBLE);
        }
        // Day styling is reapplied on every bind, so recycled rows end up identical regardless of
        // the item they showed before.
        viewHolder.mItemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        viewHolder.mSource.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mRead.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mComment.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mTime.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mDivider.setBackgroundResource(R.drawable.line_backgroud);
        viewHolder.mCloseButton.setImageResource(R.drawable.news_close_day);
        NewsLabelHelper.setSourceTextColor(viewHolder.mTopic, newsEntity);

        //Tag Label
        NewsLabelHelper.fillTagLabels(newsEntity, viewHolder.mTimeLayout, titleInfo);

        //Comment and Read Count (ad rows keep them hidden)
        if (viewHolder.mCloseButton.getVisibility() == View.VISIBLE) {
            // This depends on the visibility set above, so moving it ahead of that decision would
            // fill counts on ad rows.
            NewsLabelHelper.setCommentAndReadCountHideRead(newsEntity, viewHolder.mComment, viewHolder.mRead);
        }

        //显示图片
        viewHolder.mImage1.setVisibility(View.VISIBLE);
        viewHolder.mImage2.setVisibility(View.VISIBLE);
        viewHolder.mImage3.setVisibility(View.VISIBLE);

        //标题字体大小设置
        int size = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        viewHolder.mTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, size));
        viewHolder.mTopic.setText(newsEntity.getTopic());
        viewHolder.mSource.setText(newsEntity.getSource());

        //新闻预览图
        if (newsEntity.getMiniimg().size() >= 3) {
            String src1 = newsEntity.getMiniimg().get(0).getSrc();
            ImageLoader.loadImage(context, viewHolder.mImage1, src1, R.drawable.detail_backgroud);
            String src2 = newsEntity.getMiniimg().get(1).getSrc();
            ImageLoader.loadImage(context, viewHolder.mImage2, src2, R.drawable.detail_backgroud);
            String src3 = newsEntity.getMiniimg().get(2).getSrc();
            ImageLoader.loadImage(context, viewHolder.mImage3, src3, R.drawable.detail_backgroud);
        }

        // The badge background is rebuilt on each bind from the black color resource with rounded
        // corners.
        GradientDrawable gd_background = DrawableUtil.createRoundedDrawableWithAlpha(context.getResources().getColor(R.color.black), 10, 153);
        DrawableUtil.setViewBackground(viewHolder.mImageNumber, gd_background);

        // istuji 1 shows picnums with the 图 suffix; any other value hides the badge, which also
        // clears one left on a recycled row.
        if (1 == newsEntity.getIstuji()) {
            viewHolder.mImageNumber.setVisibility(View.VISIBLE);
            viewHolder.mImageNumber.setText(newsEntity.getPicnums() + "图");
        } else {
            viewHolder.mImageNumber.setVisibility(View.GONE);
        }

        // Reassigned on each bind, so the click reports this call's position and entity. Logging
        // and the callback both happen only when a listener is present.
        viewHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ClickLogHelper.logClick("162", null);
                    listener.onItemAction(v, position, newsEntity);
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
        AdEntityChecker.bindAdLogo(viewHolder.mAdLogo, newsEntity);

        return convertView;
    }
}

/*
 * Builds or recycles one news-feed row with a single thumbnail beside the title, for a list
 * adapter. getView inflates the layout once, caches the child views in a holder stored as the
 * row's tag, and on every call rebinds colors, labels, counts, thumbnail size and image, and click
 * listeners for the entity at the given position. The title is measured against its share of the
 * row width, and its line count picks which of two metadata rows is shown. Both rows are filled
 * with the same data beforehand, so switching between them needs no further binding.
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
 * 头条列表item,新闻图片为含小图
 */
public class TopNewsSmallImageItemView {

    /**
     * Fields ending in 1 duplicate their unsuffixed counterparts. getView writes the same source,
     * labels, counts and colors into both sets, and the measured title decides which set's
     * container is visible.
     */
    private TextView mSource;
    private TextView mSource1;
    private TextView mTime;
    private TextView mTime1;
    private View mDivider;
    private LinearLayout mTopLayout;
    private LinearLayout mBottomLayout;
    private LinearLayout mTimeLayout;
    private LinearLayout mTimeLayout1;
    private TextView mComment;
    private TextView mComment1;
    private TextView mRead;
    private TextView mRead1;
    private TextView mTopic;
    private ImageView mImage;
    private ImageView mCloseButton;
    private ImageView mCloseButton1;
    private TextView mImageNumber;
    private LinearLayout mLlItem;
    private LinearLayout mLlSource;
    private LinearLayout mLlSource1;
    private ImageView mAdLogo;

    /**
     * Replaced on every getView call with a binder wrapping the row view being returned, so it
     * never refers to a row from an earlier bind.
     */
    public AdBinder adHolder;

    /**
     * Precondition: a non-null convertView must have been produced by this same method, since its
     * tag is cast to this class. The adapter therefore has to keep view types apart so that a row
     * from another item layout is never passed in. position indexes adapter.getItem and is also
     * captured by the close listeners.
     */
    public static View getView(Context context, NewsListAdapter adapter, final int position,
                               View convertView, ViewGroup parent, TitleInfo titleInfo, final NewsListAdapter.ItemActionListener listener,
                               int dividerPosition) {

        final TopNewsSmallImageItemView viewHolder;
        final NewsEntity newsEntity;
        // Only a fresh inflation looks up the child views; recycled rows reuse the holder from the
        // tag and skip the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topnews_item, parent, false);
            viewHolder = new TopNewsSmallImageItemView();
            viewHolder.mLlItem = (LinearLayout) convertView.findViewById(R.id.ll_item1);
            viewHolder.mTimeLayout = (LinearLayout) convertView.findViewById(R.id.ll_time);
            viewHolder.mTimeLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_time1);
            viewHolder.mTopLayout = (LinearLayout) convertView.findViewById(R.id.ll_top);
            viewHolder.mBottomLayout = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
            viewHolder.mLlSource = (LinearLayout) convertView.findViewById(R.id.ll_source);
            viewHolder.mLlSource1 = (LinearLayout) convertView.findViewById(R.id.ll_source1);
            viewHolder.mTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            viewHolder.mSource = (TextView) convertView.findViewById(R.id.tv_source);
            viewHolder.mSource1 = (TextView) convertView.findViewById(R.id.tv_source1);
            viewHolder.mTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mTime1 = (TextView) convertView.findViewById(R.id.tv_time1);
            viewHolder.mComment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.mComment1 = (TextView) convertView.findViewById(R.id.tv_comment1);
            viewHolder.mRead = (TextView) convertView.findViewById(R.id.tv_read);
            viewHolder.mRead1 = (TextView) convertView.findViewById(R.id.tv_read1);
            viewHolder.mImage = (ImageView) convertView.findViewById(R.id.iv);
            viewHolder.mDivider = convertView.findViewById(R.id.line);
            viewHolder.mCloseButton = (ImageView) convertView.findViewById(R.id.iv_close);
            viewHolder.mCloseButton1 = (ImageView) convertView.findViewById(R.id.iv_close1);
            viewHolder.mImageNumber = (TextView) convertView.findViewById(R.id.tv_image_number);
            viewHolder.mAdLogo = (ImageView) convertView.findViewById(R.id.iv_ad_logo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TopNewsSmallImageItemView) convertView.getTag();
        }
        viewHolder.adHolder = new AdBinder(convertView);
        // Day-theme colors and drawables are applied on every bind, not only at inflation, so a
        // recycled row ends up with the same styling whatever it showed before.
        viewHolder.mLlItem.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        viewHolder.mSource.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mSource1.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mRead.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mRead1.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mComment.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mComment1.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mTime.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mTime1.setTextColor(context.getResources().getColor(R.color.day_source));
        viewHolder.mDivider.setBackgroundResource(R.drawable.line_backgroud);
        viewHolder.mCloseButton.setImageResource(R.drawable.news_close_day);
        viewHolder.mCloseButton1.setImageResource(R.drawable.news_close_day);
        newsEntity = (NewsEntity) adapter.getItem(position);

        NewsLabelHelper.setSourceTextColor(viewHolder.mTopic, newsEntity);

        // Tag labels go into both metadata rows because the title's line count decides later which
        // one is visible.
        NewsLabelHelper.fillTagLabels(newsEntity, viewHolder.mTimeLayout, titleInfo);
        NewsLabelHelper.fillTagLabels(newsEntity, viewHolder.mTimeLayout1, titleInfo);

        NewsLabelHelper.setDualCommentAndRead(newsEntity,
                viewHolder.mComment, viewHolder.mRead,
                viewHolder.mComment1, viewHolder.mRead1);


        float density = context.getResources().getDisplayMetrics().density;
        int width = ScreenUtils.getScreenWidth(context);

        //设置新闻图片宽高
        ViewGroup.LayoutParams imageSize = viewHolder.mImage.getLayoutParams();
        // Thumbnail width is 57/167 of the screen width left after 41dp of padding, and height
        // keeps a 7:5 ratio. Example: a 1080px screen at density 3 gives 1080 - 123 = 957, width
        // 957 * 57 / 167 = 326, and height 326 * 5 / 7 = 232, with integer division truncating.
        imageSize.width = width - (int) (41 * density);
        imageSize.width = (imageSize.width) * 57 / 167;
        imageSize.height = imageSize.width * 5 / 7;
        viewHolder.mImage.setLayoutParams(imageSize);


        // Text and size must both be set before the measure call below; otherwise the line count
        // would come from a recycled row's previous title.
        viewHolder.mTopic.setText(newsEntity.getTopic());
        //标题字体大小设置
        int size = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        viewHolder.mTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, size));
        //子View将要显示的新的空间的大小.
        int widthSpec = View.MeasureSpec.makeMeasureSpec((width - (int) (density * 41)) * 110 / 167, View.MeasureSpec.AT_MOST);
        //特测量的子元素要显示的大小
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        viewHolder.mTopic.measure(widthSpec, heightSpec);

        // With one or two lines, the top metadata row is shown with a 40px top margin and the
        // bottom row is collapsed to zero height. With three or more, the arrangement is reversed
        // using a 10px margin, and the title is capped at three lines. setMargins takes pixels, so
        // these gaps do not scale with density. Each branch sets both containers, so a recycled
        // row never keeps the previous item's arrangement.
        if (viewHolder.mTopic.getLineCount() < 3) {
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
            viewHolder.mTopic.setMaxLines(3);
        }

        viewHolder.mSource.setText(newsEntity.getSource());
        viewHolder.mSource1.setText(newsEntity.getSource());

        // The divider is hidden only at position dividerPosition - 1. With dividerPosition 0 it
        // always shows, and the else branch restores it on recycled rows.
        if (dividerPosition > 0 && position == dividerPosition - 1) {
            viewHolder.mDivider.setVisibility(View.GONE);
        } else {
            viewHolder.mDivider.setVisibility(View.VISIBLE);
        }

        //设置新闻主图
        String src = newsEntity.getMiniimg().get(0).getSrc();
        ImageLoader.loadImage(context, viewHolder.mImage, src, R.drawable.detail_backgroud);

        // The badge background is rebuilt on every bind from the black color resource with rounded
        // corners; the numeric arguments are passed straight to DrawableUtil.
        GradientDrawable gd_background = DrawableUtil.createRoundedDrawableWithAlpha(context.getResources().getColor(R.color.black), 10, 153);
        DrawableUtil.setViewBackground(viewHolder.mImageNumber, gd_background);

        // Only items whose istuji is 1 show the picture count, as picnums followed by the 图
        // suffix. Any other value sets GONE, which also clears a badge left on a recycled row.
        if (1 == newsEntity.getIstuji()) {
            viewHolder.mImageNumber.setVisibility(View.VISIBLE);
            viewHolder.mImageNumber.setText(newsEntity.getPicnums() + "图");
        } else {
            viewHolder.mImageNumber.setVisibility(View.GONE);
        }

        // Listeners are reassigned on every bind, so a click reports this call's position and
        // entity rather than those of the row's earlier item. The click is logged and forwarded
        // only when a listener is present, and both close buttons behave identically.
        viewHolder.mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ClickLogHelper.logClick("162", null);
                    listener.onItemAction(v, position, newsEntity);
                }
            }
        });

        viewHolder.mCloseButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    ClickLogHelper.logClick("162", null);
                    listener.onItemAction(v, position, newsEntity);
                }
            }
        });

        AdEntityChecker.bindAdLogo(viewHolder.mAdLogo, newsEntity);
        return convertView;
    }
}

/*
 * Binds one large-image news row whose image keeps the aspect ratio of the entity's first lbimg
 * image, using the class as a view holder kept in the row's tag. A bind sizes the image from
 * screen width and ratio, applies the stored text size, and attaches any SDK, GL and DSP ad tags
 * to the ad-logo view and the row. It then shows the ad state or the close button, loads the first
 * image over a placeholder, and fills title, labels and source. The close button reports to the
 * item action listener, and the line above the divider row is hidden.
 */
package com.cyralin.eastfirst.business.newsstream.view.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.newsstream.view.helper.NewsLabelHelper;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

import java.util.List;

public class TopNewsItemView {

    private LinearLayout llTime;
    private View line;
    private LinearLayout llItem;
    private TextView txtTopTitle;
    private ImageView imgTopNews;
    private TextView tvSource;
    private TextView tvTime;

    private ImageView ivClose;
    private ImageView ivAdLogo;

    public AdBinder adBinder;

    /**
     * Binds the entity at position into a row, inflating item_news_topnews only when there is no
     * view to reuse. A non-null convertView must carry a TopNewsItemView tag, or the cast fails.
     * dividerPosition is the position of the refresh divider row, used to hide the line above it.
     */
    public static View getView(Context context, NewsListAdapter adapter, int position, View convertView, ViewGroup parent, TitleInfo titleInfo,

                         NewsListAdapter.ItemActionListener onItemBtnClickListener, int dividerPosition) {
        TopNewsItemView holder = null;
        // Views are inflated and looked up once per row; reused rows take the holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_topnews, parent, false);
            holder = new TopNewsItemView();
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.txtTopTitle = (TextView) convertView.findViewById(R.id.txt_toptitle);
            holder.imgTopNews = (ImageView) convertView.findViewById(R.id.img_topnews);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.line = convertView.findViewById(R.id.line);
            holder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            holder.ivAdLogo = (ImageView) convertView.findViewById(R.id.iv_adlogo);
            convertView.setTag(holder);
        } else {
            holder = (TopNewsItemView) convertView.getTag();
        }
        // A fresh AdBinder is tied to the row view on every bind.
        holder.adBinder = new AdBinder(convertView);

        NewsEntity entity = (NewsEntity) adapter.getItem(position);

        float density = context.getResources().getDisplayMetrics().density;
        // 0.5 is the fallback ratio when there is no first image or either of its dimensions is
        // not positive.
        float ratio = 0.5f;
        int screenWidth = ScreenUtils.getScreenWidth(context);
        List<Image> imagestr = entity.getLbimg();
        if (imagestr != null && imagestr.size() > 0) {
            Image img = imagestr.get(0);
            float height = img.getImgheight();
            float width = img.getImgwidth();
            // For example, an image 600 high and 800 wide gives a ratio of 0.75.
            if (height > 0 && width > 0) {
                ratio = height/width;
            }
        }
        ViewGroup.LayoutParams layoutParams = holder.imgTopNews.getLayoutParams();
        // The width is screen width less 30 dp, e.g. 1080 px at density 3 gives 990; the height is
        // that width times ratio, truncated, so 0.75 gives 742.
        layoutParams.width = screenWidth - (int) (density * 30);
        layoutParams.height = (int)((float) layoutParams.width * ratio);
        // Setting the edited params back makes the view lay out again with the new size.
        holder.imgTopNews.setLayoutParams(layoutParams);

        // The stored size, 18 when unset, is converted by DensityUtils.toPx and applied in raw
        // pixels.
        int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        holder.txtTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, textSize));

        // Each ad tag present gets the logo view for its source icon and the row as container; the
        // SDK tag is handled first, then GL, then DSP.
        com.adsdk.core.tag.AdTag adTag = entity.getAdTag();
        if (adTag != null) {
            adTag.setAdOriginIcon(context, holder.ivAdLogo);
            adTag.setAdContainer(convertView);

        }

        // GL 广告
        if ("1".equals(entity.getIsadv()) && !"1".equals(entity.getIsdsp())) {
            // A GL tag is considered only when isadv is "1" and isdsp is not "1"; a null isdsp
            // counts as not "1".
            GLAdTag glAdTag = entity.getGlAdTag();
            if (glAdTag != null) {
                glAdTag.setAdOriginIcon(context, holder.ivAdLogo);
                glAdTag.setAdContainer(convertView);
            }
        }

        DspAdTag dspAdTag = entity.getDspAdTag();

        if (dspAdTag != null) {
            dspAdTag.setAdOriginIcon(context, holder.ivAdLogo);
            dspAdTag.setAdContainer(convertView);
        }
        // 没有任何广告需要展示时,隐藏广告图标,出现关闭按钮
        if ((adTag != null || dspAdTag != null) || ("1".equals(entity.getIsadv()) && !"1".equals(entity.getIsdsp()))) {
            // The test repeats the GL condition, so a GL ad without a GLAdTag still hides the
            // close button; the ad-logo view's visibility is not set in this branch.
            holder.ivClose.setVisibility(View.GONE);
        } else {
            holder.ivAdLogo.setVisibility(View.GONE);
            holder.ivClose.setVisibility(View.VISIBLE);
        }


        holder.txtTopTitle.setText(entity.getTopic());
        // imgpath stays null when lbimg is null or empty; the same first image also sets the ratio
        // above.
        String imgpath = null;
        if (entity.getLbimg() != null && entity.getLbimg().size() != 0) {
            imgpath = entity.getLbimg().get(0).getSrc();
        }

        NewsLabelHelper.setSourceTextColor(holder.txtTopTitle, entity);
        NewsLabelHelper.fillTagLabels(entity, holder.llTime, titleInfo);
        holder.llItem.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        holder.tvSource.setTextColor(context.getResources().getColor(R.color.day_source));
        holder.tvTime.setTextColor(context.getResources().getColor(R.color.day_source));
        holder.line.setBackgroundResource(R.drawable.line_backgroud);
        holder.ivClose.setImageResource(R.drawable.news_close_day);
        // Without a non-empty source for the first image the placeholder is shown instead.
        if (!TextUtils.isEmpty(imgpath)) {
            com.nineoldandroids.view.ViewHelper.setAlpha(holder.imgTopNews, 1.0f);
                ImageLoader.displayImage(context, holder.imgTopNews, imgpath, R.drawable.mo_top_news);
        } else {
            ImageLoader.displayImage(context, holder.imgTopNews, null, R.drawable.mo_top_news);
        }

        holder.tvSource.setText(entity.getSource());

        // A new listener per bind captures this bind's position and entity; with a null action
        // listener the click neither logs nor forwards.
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemBtnClickListener != null){
                    ClickLogHelper.logClick("162", null);
                    onItemBtnClickListener.onItemAction(v, position, entity);
                }
            }
        });

        // The line is hidden only on the row above the divider row; a dividerPosition of zero or
        // less always shows it.
        if (dividerPosition > 0 && position == dividerPosition - 1) {
            // For example, dividerPosition 3 hides the line at position 2 only.
            holder.line.setVisibility(View.GONE);
        }else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}

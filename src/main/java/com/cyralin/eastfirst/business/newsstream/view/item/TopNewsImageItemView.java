/*
 * Binds one large-image news row for a list adapter with the view-holder pattern, the class itself
 * being the holder kept in the row view's tag. For each bind it reads the NewsEntity at the
 * position and gives any ad tags the ad-logo view and the row as container. It then chooses
 * between the ad state and the close button, loads the first lbimg image over a placeholder, and
 * shows a rounded picture-count badge for gallery items. Title colour and tag labels come from
 * NewsLabelHelper, text size from the stored preference, and the close button reports to the item
 * action listener.
 */
package com.cyralin.eastfirst.business.newsstream.view.item;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.newsstream.view.helper.NewsLabelHelper;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DrawableUtil;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

public class TopNewsImageItemView {

    private LinearLayout llTime;
    private View line;
    private LinearLayout llItem;
    private TextView txtTopTitle;
    private ImageView imgTopNews;
    private TextView tvSource;
    private TextView tvTime;

    private ImageView ivClose;
    private ImageView ivAdLogo;

    private TextView tvImageNumber;//图片张数

    public AdBinder adBinder;

    /**
     * A non-null convertView must hold a TopNewsImageItemView tag from an earlier call, or the
     * cast fails; the item at position must be a NewsEntity.
     */
    public static View getView(Context context, NewsListAdapter adapter, int position, View convertView, ViewGroup parent, TitleInfo titleInfo,

                         NewsListAdapter.ItemActionListener onItemBtnClickListener, int dividerPosition) {
        TopNewsImageItemView holder = null;
        // Inflation and view lookup happen once per row; later binds reuse the holder from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news_topnews, parent, false);
            holder = new TopNewsImageItemView();
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            holder.txtTopTitle = (TextView) convertView.findViewById(R.id.txt_toptitle);
            holder.imgTopNews = (ImageView) convertView.findViewById(R.id.img_topnews);
            holder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.line = convertView.findViewById(R.id.line);
            holder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            holder.ivAdLogo = (ImageView) convertView.findViewById(R.id.iv_adlogo);
            holder.tvImageNumber = (TextView) convertView.findViewById(R.id.tv_image_number);
            convertView.setTag(holder);
        } else {
            holder = (TopNewsImageItemView) convertView.getTag();
        }
        // A new AdBinder is made on every bind, tied to the current row view.
        holder.adBinder = new AdBinder(convertView);

        NewsEntity entity = (NewsEntity) adapter.getItem(position);

        // The stored size, 18 when unset, is converted by DensityUtils.toPx and applied in raw
        // pixels.
        int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        holder.txtTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, textSize));

        // Each ad tag present gets the logo view for its source icon and the whole row as its
        // container.
        com.adsdk.core.tag.AdTag adTag = entity.getAdTag();
        if (adTag != null) {
            adTag.setAdOriginIcon(context, holder.ivAdLogo);
            adTag.setAdContainer(convertView);

        }
        DspAdTag dspAdTag = entity.getDspAdTag();
        if (dspAdTag != null) {
            dspAdTag.setAdOriginIcon(context, holder.ivAdLogo);
            dspAdTag.setAdContainer(convertView);
        }
        // GL 广告
        if ("1".equals(entity.getIsadv()) && !"1".equals(entity.getIsdsp())) {
            // A GL tag is used only for items with isadv "1" whose isdsp is not "1"; a null isdsp
            // also counts as not "1".
            GLAdTag glAdTag = entity.getGlAdTag();
            if (glAdTag != null) {
                glAdTag.setAdOriginIcon(context, holder.ivAdLogo);
                glAdTag.setAdContainer(convertView);
            }
        }

        // 没有任何广告需要展示时,隐藏广告图标,出现关闭按钮
        if((adTag != null || dspAdTag != null) || ("1".equals(entity.getIsadv()) && !"1".equals(entity.getIsdsp()))) {
            // The test repeats the GL condition, so a GL ad with no GLAdTag still hides the close
            // button; this branch does not change the ad-logo view's visibility.
            holder.ivClose.setVisibility(View.GONE);
        } else {
            holder.ivAdLogo.setVisibility(View.GONE);
            holder.ivClose.setVisibility(View.VISIBLE);
        }

        holder.txtTopTitle.setText(entity.getTopic());
        // imgpath stays null when lbimg is null or empty; otherwise it is the first image's
        // source.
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
        // A new badge background is built on every bind and set on the picture-count view whether
        // or not it is shown.
        GradientDrawable gradientDrawable = DrawableUtil.createRoundedDrawableWithAlpha(
                context.getResources().getColor(R.color.black), 10 , 153);
        DrawableUtil.setViewBackground(holder.tvImageNumber, gradientDrawable);
        // istuji 1 marks a gallery, e.g. picnums 8 gives "8图"; any other value hides the badge.
        if (entity.getIstuji() == 1){
            holder.tvImageNumber.setVisibility(View.VISIBLE);
            holder.tvImageNumber.setText(entity.getPicnums()+"图");
        }else {
            holder.tvImageNumber.setVisibility(View.GONE);//0,不是图集；1，是图集
        }
        // The listener is replaced each bind so it captures this bind's position and entity; with
        // a null action listener a click does nothing, not even logging.
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemBtnClickListener != null){
                    ClickLogHelper.logClick("162", null);
                    onItemBtnClickListener.onItemAction(v, position, entity);
                }
            }
        });

        // Only the row above the divider row loses its line.
        if (dividerPosition > 0 && position == dividerPosition - 1) {
            // For example, with dividerPosition 4 only position 3 hides its line; a
            // dividerPosition of 0 or less never hides it.
            holder.line.setVisibility(View.GONE);
        }else {
            holder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}

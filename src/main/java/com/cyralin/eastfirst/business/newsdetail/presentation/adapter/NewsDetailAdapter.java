package com.cyralin.eastfirst.business.newsdetail.presentation.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.bean.GLAdTag;
import com.cyralin.eastfirst.business.newdspad.bean.DspAdTag;
import com.cyralin.eastfirst.business.newsstream.view.helper.ListPositionHelper;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.util.network.NetworkTypeHelper;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.adsdk.core.tag.AdTag;
import com.nineoldandroids.view.ViewHelper;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for news rows. Each row's layout is picked by getItemViewType, and a recycled view
 * is always one built for the same type.
 */
public class NewsDetailAdapter extends BaseAdapter {
    private Context context;
    private List<NewsEntity> entities;
    private LayoutInflater inflater;
    private ItemClickCallback itemClickCallback;
    private List<Boolean> tagFlags = new ArrayList<>();
    private List<Integer> tagTypes = new ArrayList<>();
    private boolean imageMode = false;

    /**
     * The list is kept by reference, not copied. getCount reads its size on every call, so after
     * the caller changes it, notifyDataSetChanged must be called.
     */
    public NewsDetailAdapter(Context context, List<NewsEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);

        refreshImageMode();
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * Image mode is on only when the "image_mode" preference is true and the network type is 2 or
     * 0. Both are read again on every refresh, so a setting or network change shows up at the next
     * notifyDataSetChanged.
     */
    private void refreshImageMode() {
        imageMode = PreferenceUtils.getBoolean(context, "image_mode", false)
                && (NetworkTypeHelper.getNetworkType(context) == 2 || NetworkTypeHelper.getNetworkType(context) == 0);
    }

    /**
     * Image mode is refreshed before super so that the layout pass started by super already sees
     * the new value in getItemViewType.
     */
    @Override
    public void notifyDataSetChanged() {
        refreshImageMode();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Maps an entry to one of five row types: 0 "expand", 1 "loadToMain", 2 one or two images, 3
     * three or more images, 4 text only. A null or empty image list always gives 4. In image mode,
     * image rows drop to 4, except entries with an ad tag or DSP ad tag and at least three images,
     * which stay type 3.
     */
    @Override
    public int getItemViewType(int position) {
        String type = entities.get(position).getType();
        NewsEntity entity = entities.get(position);
        // Reads the field once, so every branch of one call uses the same mode.
        boolean imageMode24 = imageMode;

        int type2 = 4;

        if ("expand".equals(type)) {//展开
            type2 = 0;
        } else if ("loadToMain".equals(type)) {//点击加入到主频道
            type2 = 1;
        } else {
            List<Image> miniimgs = entity.getMiniimg();
            if (miniimgs == null || miniimgs.size() == 0) {
                type2 = 4;
            } else if (miniimgs.size() < 3) {
                type2 = imageMode24 ? 4 : 2;
            } else {
                type2 = entity.getAdTag() == null && entity.getDspAdTag() == null ? (imageMode24 ? 4 : 3) : 3;
            }
        }
        return type2;
    }

    /**
     * Must stay one more than the largest value getItemViewType returns. A new row type needs this
     * count raised, or recycling fails.
     */
    @Override
    public int getViewTypeCount() {
        // 视图类型取值为 0 到 4
        return 5;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        SuperscriptHolder holder1;

        NoImageHolder holder4;
        View convertView1;
        final NewsEntity entity = entities.get(position);
        int type = getItemViewType(position);

        // Expand and load-to-main rows inflate a new view on every call and ignore convertView.
        // Inflating with a null parent drops the root's layout_* attributes.
        if (type == 0 || type == 1) {
            convertView1 = inflater.inflate(R.layout.item_newsdetail_hotnews_expand, null);
            TextView tvMore = (TextView) convertView1.findViewById(R.id.tv_more);
            ImageView ivMore = (ImageView) convertView1.findViewById(R.id.iv_more);
            View viewLine = convertView1.findViewById(R.id.view_line);

            if (type == 0) {
                tvMore.setText(context.getResources().getString(R.string.newsdetail_activity_expand));
                convertView1.setBackgroundResource(R.drawable.listview_item_backgroud);
                tvMore.setTextColor(AppUtils.getColor(R.color.main_red_day));
                ivMore.setImageResource(R.drawable.newsdetail_expand_day);
                viewLine.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            } else {
                tvMore.setText(context.getResources().getString(R.string.newsdetail_activity_loadtomain));
                convertView1.setBackgroundResource(R.drawable.listview_item_backgroud);
                tvMore.setTextColor(AppUtils.getColor(R.color.color_7));
                ivMore.setImageResource(R.drawable.newsdetail_more_day);
                viewLine.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            }
            convertView1.setOnClickListener(new ItemClickListener(entity));

        } else if (type == 4) {//无图形式
            // A recycled view comes from the same view type, so its tag is always the holder built
            // here.
            if (convertView == null) {
                convertView1 = LayoutInflater.from(context).inflate(R.layout.layout_topnews_item_noimg, parent, false);
                holder4 = new NoImageHolder();
                holder4.itemLayout = (LinearLayout) convertView1.findViewById(R.id.ll_item1);
                holder4.timeLayout = (LinearLayout) convertView1.findViewById(R.id.ll_time);
                holder4.topicView = (TextView) convertView1.findViewById(R.id.tv_topic);
                holder4.sourceView = (TextView) convertView1.findViewById(R.id.tv_source);
                holder4.timeView = (TextView) convertView1.findViewById(R.id.tv_time);
                holder4.closeView = (ImageView) convertView1.findViewById(R.id.iv_close);
                holder4.divider = convertView1.findViewById(R.id.line);
                convertView1.setTag(holder4);
            } else {
                convertView1 = convertView;
                holder4 = (NoImageHolder) convertView1.getTag();
            }

            // A new AdBinder is made on every bind, so it always wraps the current view for this
            // entity.
            holder4.adHelper = new AdBinder(convertView1);

            holder4.closeView.setVisibility(View.GONE);

            // 设置背景色，分隔线颜色，
            holder4.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            holder4.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
            holder4.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
            holder4.divider.setBackgroundResource(R.drawable.line_backgroud);
            int fontTitle = context.getResources().getColor(R.color.font_list_item_title_day);
            holder4.topicView.setTextColor(fontTitle);
            // Title size comes from the "text_size" preference, default 18. DensityUtils converts
            // it and it is set in pixels. Only text-only rows use this preference.
            int textLevel = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
            holder4.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, textLevel));

            holder4.topicView.setText(entity.getTopic());
            holder4.sourceView.setText(entity.getSource());

            bindDateViews(entity, holder4.timeLayout, holder4.timeView);

            convertView1.setVisibility(View.VISIBLE);
            convertView1.setOnClickListener(new ItemClickListener(entity));
        } else if (type == 2) {
            if (convertView == null) {
                convertView1 = inflater.inflate(R.layout.layout_topnews_item_superscript, null);
                holder1 = new SuperscriptHolder();
                holder1.itemLayout = (RelativeLayout) convertView1.findViewById(R.id.ll_item1);
                holder1.timeLayout = (LinearLayout) convertView1.findViewById(R.id.ll_time);
                holder1.timeLayout1 = (LinearLayout) convertView1.findViewById(R.id.ll_time1);
                holder1.topLayout = (LinearLayout) convertView1.findViewById(R.id.ll_top);
                holder1.bottomLayout = (LinearLayout) convertView1.findViewById(R.id.ll_bottom);
                holder1.topicView = (TextView) convertView1.findViewById(R.id.tv_topic);
                holder1.sourceView = (TextView) convertView1.findViewById(R.id.tv_source);
                holder1.sourceView1 = (TextView) convertView1.findViewById(R.id.tv_source1);
                holder1.timeView = (TextView) convertView1.findViewById(R.id.tv_time);
                holder1.timeView1 = (TextView) convertView1.findViewById(R.id.tv_time1);
                holder1.imageView = (ImageView) convertView1.findViewById(R.id.iv);
                holder1.divider = convertView1.findViewById(R.id.line);
                holder1.superscriptView = (TextView) convertView1.findViewById(R.id.superscript);
                holder1.adLogo = (ImageView) convertView1.findViewById(R.id.iv_ad_logo);

                convertView1.setTag(holder1);
            } else {
                convertView1 = convertView;
                holder1 = (SuperscriptHolder) convertView1.getTag();
            }

            holder1.adHelper = new AdBinder(convertView1);

            // 设置背景色，分隔线颜色，
            holder1.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            holder1.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
            holder1.sourceView1.setTextColor(context.getResources().getColor(R.color.day_source));
            holder1.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
            holder1.timeView1.setTextColor(context.getResources().getColor(R.color.day_source));
            holder1.divider.setBackgroundResource(R.drawable.line_backgroud);
            holder1.topicView.setTextColor(context.getResources().getColor(R.color.setting_item_text));
            // One-image rows always use a fixed size of 18, not the user's text size.
            holder1.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, 18));

            holder1.topicView.setText(entity.getTopic());
            holder1.sourceView.setText(entity.getSource());
            holder1.sourceView1.setText(entity.getSource());

            // 根据屏幕宽度计算图片尺寸和标题宽度
            float density = context.getResources().getDisplayMetrics().density;
            int screenW = ScreenUtils.getScreenWidth(context);
            int padding = (int) (41 * density);
            ViewGroup.LayoutParams paras = holder1.imageView.getLayoutParams();
            // The width left after padding is split 57:167 for the image and 110:167 for the
            // title. For example, a 1080 px screen at density 3 gives padding 123, so the image is
            // 957*57/167 = 326 wide and 326*5/7 = 232 high. The title gets 957*110/167 = 630.
            // Integer division truncates each value.
            int width = (screenW - padding) * 57 / 167;
            paras.width = width;
            paras.height = width * 5 / 7;
            holder1.imageView.setLayoutParams(paras);
            int textW = screenW - padding;
            int textW1 = textW * 110 / 167;
            // ---目的获取标题的行数信息进行布局的设置。
            int spec = View.MeasureSpec.makeMeasureSpec(textW1, View.MeasureSpec.AT_MOST);
            int spec1 = View.MeasureSpec.makeMeasureSpec(textW1, View.MeasureSpec.UNSPECIFIED);
            holder1.topicView.measure(spec, spec1);
            int lines = holder1.topicView.getLineCount();
            // With one or two title lines, source and time sit in the top row, and the bottom row
            // is collapsed to zero height with no margins. With three or more, the top row is
            // hidden and the bottom row gets a 10 px top margin.
            if (lines < 3) {
                holder1.topLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lays = (RelativeLayout.LayoutParams) holder1.bottomLayout.getLayoutParams();
                lays.height = 0;
                lays.setMargins(0, 0, 0, 0);
                holder1.bottomLayout.setLayoutParams(lays);
                holder1.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                holder1.topLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lays = (RelativeLayout.LayoutParams) holder1.bottomLayout.getLayoutParams();
                lays.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lays.setMargins(0, 10, 0, 0);
                holder1.bottomLayout.setLayoutParams(lays);
                holder1.bottomLayout.setVisibility(View.VISIBLE);
                // The three-line cap is set only here. A recycled view keeps it when it is later
                // bound with a shorter title.
                holder1.topicView.setMaxLines(3);
            }

            TextView tv;
            if (holder1.timeLayout.getChildCount() > 0) {
                tv = (TextView) holder1.timeLayout.getChildAt(0);
            } else {
                tv = new TextView(AppUtils.getContext());
                holder1.timeLayout.addView(tv);
            }
            tv.setTextSize(10);
            tv.setText(entity.getDate());
            tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            TextView tv1;
            if (holder1.timeLayout1.getChildCount() > 0) {
                tv1 = (TextView) holder1.timeLayout1.getChildAt(0);
            } else {
                tv1 = new TextView(AppUtils.getContext());
                holder1.timeLayout1.addView(tv1);
            }
            tv1.setTextSize(10);
            tv1.setText(entity.getDate());
            tv1.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            tv.setTextColor(context.getResources().getColor(R.color.day_source));

            List<Image> imgs = entity.getMiniimg();
            // Type 2 means the list has one or two images, so index 0 exists. Only the first image
            // is shown.
            Image img = imgs.get(0);
            String imgUrl = img.getSrc();
            // The URL stored under R.id.iv lets a recycled view skip reloading an image it already
            // shows. The tag is set before loading, so a repeat bind with the same URL does
            // nothing.
            if (!imgUrl.equals(holder1.imageView.getTag(R.id.iv))) {
                holder1.imageView.setTag(R.id.iv, imgUrl);
                ImageLoader.display(context, holder1.imageView, imgUrl, R.drawable.detail_backgroud);
            }

            bindDateViews(entity, holder1.timeLayout, holder1.timeView);
            bindDateViews(entity, holder1.timeLayout1, holder1.timeView1);

            convertView1.setVisibility(View.VISIBLE);
            convertView1.setOnClickListener(new ItemClickListener(entity));

            showAdLogo(holder1.adLogo, entity);
        } else if (type == 3) {
            ThreeImageHolder holder3;
            if (convertView == null) {
                // Image sizes below are set only when the view is first built. Recycled views keep
                // them, since the screen width is the same.
                convertView1 = AppUtils.inflate(R.layout.layout_topnews3_item_superscript);
                holder3 = new ThreeImageHolder();
                holder3.itemLayout = (RelativeLayout) convertView1.findViewById(R.id.ll_item);
                holder3.topicView = (TextView) convertView1.findViewById(R.id.tv_topic);
                holder3.sourceView = (TextView) convertView1.findViewById(R.id.tv_source);
                holder3.timeView = (TextView) convertView1.findViewById(R.id.tv_time);
                holder3.timeLayout = (LinearLayout) convertView1.findViewById(R.id.ll_time);
                holder3.imageLayout = (LinearLayout) convertView1.findViewById(R.id.ll_iv);
                holder3.image1 = (ImageView) convertView1.findViewById(R.id.iv1);
                holder3.image2 = (ImageView) convertView1.findViewById(R.id.iv2);
                holder3.image3 = (ImageView) convertView1.findViewById(R.id.iv3);
                holder3.threeImageLayout = (RelativeLayout) convertView1.findViewById(R.id.rl_iv_three);
                holder3.adLogo = (ImageView) convertView1.findViewById(R.id.iv_ad_logo);
                holder3.contentImageLayout = (RelativeLayout) convertView1.findViewById(R.id.content_img);

                float density = context.getResources().getDisplayMetrics().density;
                // The cast needs the adapter's context to be an Activity.
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                int screenW = display.getWidth();// 屏幕的宽度
                int screenH = display.getHeight();// 屏幕的高度
                int padding = (int) (33.0 * density);
                ViewGroup.LayoutParams paras = holder3.contentImageLayout.getLayoutParams();
                // Each of the three image slots gets a third of the width after padding, at a 7:5
                // aspect. For example, a 1080 px screen at density 3 gives padding 99, so each
                // slot is 981/3 = 327 wide and 327*5/7 = 233 high.
                int width = (screenW - padding) / 3;
                paras.width = width;
                paras.height = (width * 5) / 7;
                holder3.contentImageLayout.setLayoutParams(paras);

                paras = holder3.image2.getLayoutParams();
                width = (screenW - padding) / 3;
                paras.width = width;
                paras.height = (width * 5) / 7;
                holder3.image2.setLayoutParams(paras);

                ViewGroup.LayoutParams parasAD = holder3.threeImageLayout.getLayoutParams();
                width = (screenW - padding) / 3;
                parasAD.width = width;
                parasAD.height = (width * 5) / 7;
                holder3.threeImageLayout.setLayoutParams(parasAD);

                holder3.divider = convertView1.findViewById(R.id.line);
                holder3.superscriptView = (TextView) convertView1.findViewById(R.id.superscript);

                convertView1.setTag(holder3);
            } else {
                convertView1 = convertView;
                holder3 = (ThreeImageHolder) convertView1.getTag();
            }

            // Ad tags are pointed at the current row view on every bind, so a recycled view is
            // re-attached to the ad of the entity it now shows.
            AdTag adTag = entity.getAdTag();
            if (adTag != null) {
                adTag.setAdContainer(convertView1);
            }

            holder3.adHelper = new AdBinder(convertView1);
            DspAdTag dspAdTag = entity.getDspAdTag();
            if (dspAdTag != null) {
                dspAdTag.setAdContainer(convertView1);
            }
            // The GL ad container is set only for ad entries that are not DSP ads. DSP entries
            // were handled by their DspAdTag above.
            if ("1".equals(entity.getIsadv()) && !("1".equals(entity.getIsdsp()))) {
                GLAdTag glAdTag = entity.getGlAdTag();
                if (glAdTag != null) {
                    glAdTag.setAdContainer(convertView1);
                }
            }
            // 设置背景色，分隔线颜色，
            holder3.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            holder3.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
            holder3.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
            holder3.divider.setBackgroundResource(R.drawable.line_backgroud);
            int fontTitleDay = context.getResources().getColor(R.color.font_list_item_title_day);
            holder3.topicView.setTextColor(fontTitleDay);

            // All three images are made visible again, since a recycled view may carry an earlier
            // state.
            holder3.image1.setVisibility(View.VISIBLE);
            holder3.image2.setVisibility(View.VISIBLE);
            holder3.image3.setVisibility(View.VISIBLE);

            holder3.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, 18));
            if (entity != null) {
                holder3.topicView.setText(entity.getTopic());
                holder3.sourceView.setText(entity.getSource());

                TextView tv;
                if (holder3.timeLayout.getChildCount() > 0) {
                    tv = (TextView) holder3.timeLayout.getChildAt(0);
                } else {
                    tv = new TextView(AppUtils.getContext());
                    holder3.timeLayout.addView(tv);
                }
                tv.setTextSize(10);
                tv.setText(entity.getDate());
                tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                tv.setTextColor(context.getResources().getColor(R.color.day_source));

                if (entity.getMiniimg().size() >= 3) {
                    List<Image> imgs = entity.getMiniimg();
                    Image img = imgs.get(0);
                    String imgUrl = img.getSrc();
                    if (!imgUrl.equals(holder3.image1.getTag(R.id.iv1))) {
                        holder3.image1.setTag(R.id.iv1, imgUrl);
                        // Alpha is reset to full before a new image loads into a reused view.
                        ViewHelper.setAlpha(holder3.image1, 1.0f);
                        ImageLoader.display(context, holder3.image1, imgUrl, R.drawable.detail_backgroud);
                    }

                    img = imgs.get(1);
                    imgUrl = img.getSrc();
                    if (!imgUrl.equals(holder3.image2.getTag(R.id.iv2))) {
                        holder3.image2.setTag(R.id.iv2, imgUrl);
                        ViewHelper.setAlpha(holder3.image2, 1.0f);
                        ImageLoader.display(context, holder3.image2, imgUrl, R.drawable.detail_backgroud);
                    }

                    img = imgs.get(2);
                    imgUrl = img.getSrc();
                    if (!imgUrl.equals(holder3.image3.getTag(R.id.iv3))) {
                        holder3.image3.setTag(R.id.iv3, imgUrl);
                        ViewHelper.setAlpha(holder3.image3, 1.0f);
                        ImageLoader.display(context, holder3.image3, imgUrl, R.drawable.detail_backgroud);
                    }
                }
                // The rank badge is hidden but still styled. The first three positions get a
                // different background, and the text is the 1-based position, so showing it only
                // needs a visibility change.
                holder3.superscriptView.setVisibility(View.GONE);
                if (position < 3) {
                    holder3.superscriptView.setBackgroundResource(R.drawable.secret_selected);
                } else {
                    holder3.superscriptView.setBackgroundResource(R.drawable.search_press);
                }
                holder3.superscriptView.setText("" + (position + 1));

                bindDateViews(entity, holder3.timeLayout, holder3.timeView);

                convertView1.setVisibility(View.VISIBLE);
                convertView1.setOnClickListener(new ItemClickListener(entity));

                showAdLogo(holder3.adLogo, entity);
            }
        } else {
            // getItemViewType only returns 0 to 4, so this branch is not reached.
            convertView1 = null;
        }
        return convertView1;
    }

    /**
     * Fills the time row. With no tags, it shows the formatted date, but only when
     * ListPositionHelper reports the entry's hidden date as a first position. With tags, it shows
     * one label per tag and hides timeView. Either way, the row's earlier children are removed
     * first.
     */
    @SuppressLint({"ResourceAsColor"})
    private void bindDateViews(NewsEntity entity, LinearLayout timeLayout, TextView timeView) {
        // tagFlags and tagTypes are shared fields refilled for each entity, so this method and
        // collectTags must not overlap across rows.
        collectTags(entity);
        if (tagFlags.size() == 0) {//普通视图。
            // 设置时间
            String date = AppUtils.formatDate(entity.getDate());
            timeLayout.removeAllViews();

            if (ListPositionHelper.getInstance().isFirstPosition(entity.getHiddendate())) {
                TextView tv;
                // removeAllViews has just run, so this always creates and adds a new TextView.
                if (timeLayout.getChildCount() > 0) {
                    tv = (TextView) timeLayout.getChildAt(0);
                } else {
                    tv = new TextView(AppUtils.getContext());
                    timeLayout.addView(tv);
                }
                tv.setTextSize(10);
                tv.setText(date);
                tv.setBackgroundColor(context.getResources().getColor(R.color.transparent));

                tv.setTextColor(context.getResources().getColor(R.color.day_source));
                tv.setPadding(0, 0, AppUtils.dipToPx(5), 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
            }

        } else {//显示标签
            timeLayout.removeAllViews();
            for (int i = 0; i < tagFlags.size(); i++) {
                if (tagFlags.get(i)) {
                    timeView.setVisibility(View.GONE);
                    TextView tv = new TextView(AppUtils.getContext());
                    // 大小
                    tv.setTextSize(8);
                    // The tag type code picks the label's style, with the current night-mode flag
                    // passed in.
                    AppUtils.applyTagStyle(tv, tagTypes.get(i), BaseApplication.mIsNightModeB);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(0, 0, AppUtils.dipToPx(5), 0);
                    timeLayout.addView(tv, param);
                }
            }
        }
    }

    /**
     * Rebuilds the tag lists for one entity. It clears them first, so an entity with no flags
     * leaves both lists empty. Codes are added in a fixed order (0, 1, 2, 3, 5, 6, 7), which is
     * the order the labels appear. tagFlags only ever holds true, one entry per entry in tagTypes.
     */
    public void collectTags(NewsEntity entity) {
        tagFlags.clear();
        tagTypes.clear();

        if ("1".equals(entity.getIsadv())) {
            tagFlags.add(true);
            tagTypes.add(0);
        }

        if ("1".equals(entity.getHotnews())) {
            tagFlags.add(true);
            tagTypes.add(1);
        }

        if ("1".equals(entity.getIsvideo())) {
            tagFlags.add(true);
            tagTypes.add(2);
        }

        if (1 == entity.getIssptopic()) {
            tagFlags.add(true);
            tagTypes.add(3);
        }

        if ("1".equals(entity.getIsJian())) {
            tagFlags.add(true);
            tagTypes.add(5);
        }

        if ("1".equals(entity.getIsnxw())) {
            tagFlags.add(true);
            tagTypes.add(6);
        }

        if (1 == entity.getEast()) {
            tagFlags.add(true);
            tagTypes.add(7);
        }
    }

    public static class NoImageHolder {
        public AdBinder adHelper;

        public LinearLayout itemLayout;
        public TextView topicView, sourceView, timeView;
        public LinearLayout timeLayout;
        public ImageView closeView;
        public View divider;
    }

    public static class SuperscriptHolder {
        public RelativeLayout itemLayout;
        public TextView topicView, sourceView,sourceView1, timeView, timeView1;
        public LinearLayout timeLayout,timeLayout1, topLayout, bottomLayout;
        public ImageView imageView;
        public View divider;
        public TextView superscriptView;
        public ImageView adLogo;
        public AdBinder adHelper;
    }

    public static class ThreeImageHolder {
        public RelativeLayout itemLayout;
        public TextView topicView, sourceView, timeView;
        public LinearLayout timeLayout, imageLayout;
        public ImageView image1, image2, image3, adLogo;
        public View divider;
        public RelativeLayout contentImageLayout, threeImageLayout;
        public TextView superscriptView;
        public AdBinder adHelper;
    }

    /**
     * The logo update is posted to the main looper. It runs after the current getView returns,
     * even when called on the main thread.
     */
    private void showAdLogo(final ImageView logoView, final NewsEntity entity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdEntityChecker.bindAdLogo(logoView, entity);
            }
        });
    }

    /**
     * The entity is captured when the row is bound. The callback is read at click time, so it can
     * be set or replaced after rows exist, and a null callback makes clicks do nothing.
     */
    private class ItemClickListener implements View.OnClickListener {
        private NewsEntity entity;

        public ItemClickListener(NewsEntity entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View view) {
            if (itemClickCallback != null) {
                itemClickCallback.onClick(view, entity);
            }
        }
    }

}

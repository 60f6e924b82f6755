/*
 * Binds a list of news entities to ListView rows on a news detail screen, picking one of five row
 * layouts for each entry. getItemViewType sorts each entity by its type string, its mini image
 * count, its ad tags and the cached imageMode flag. getView then inflates or reuses the matching
 * layout, fills a holder, sizes images from the screen width and loads images by URL. Each content
 * row ends in bindDateViews, which first runs collectTags to refill the shared tagFlags and
 * tagTypes lists and then draws either the date or a row of tag labels. Row clicks go through
 * ItemClickListener to the callback set by setItemClickCallback.
 */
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
import com.cyralin.common.utils.network.NetworkUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.adsdk.core.tag.AdTag;
import com.nineoldandroids.view.ViewHelper;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no per-row state apart from the holders stored as view tags; the two tag lists are rebuilt
 * for every row that is bound.
 */
public class NewsDetailAdapter extends BaseAdapter {
    /**
     * Used for resources, preferences and network checks; type 3 rows also cast it to Activity, so
     * that layout needs an Activity context.
     */
    private Context context;
    /**
     * Kept by reference as passed in and read directly by getCount and getView, so changes the
     * caller makes show only after notifyDataSetChanged.
     */
    private List<NewsEntity> entities;
    private LayoutInflater inflater;
    private ItemClickCallback itemClickCallback;
    /**
     * Parallel to tagTypes: collectTags clears and refills both for the row being bound, so index
     * i of each describes the same tag. Every entry added is true, so bindDateViews in effect uses
     * only the size of this list and the types.
     */
    private List<Boolean> tagFlags = new ArrayList<>();
    private List<Integer> tagTypes = new ArrayList<>();
    /**
     * Cached result of refreshImageMode; getItemViewType reads it so that rows with images can
     * fall back to the text-only layout.
     */
    private boolean imageMode = false;

    /**
     * The context and list are stored as given; imageMode is computed here so the first layout
     * pass already has a value.
     */
    public NewsDetailAdapter(Context context, List<NewsEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.inflater = LayoutInflater.from(context);

        refreshImageMode();
    }

    /**
     * Read when a row is clicked, so it can be set after rows exist; while it is null, taps on
     * rows do nothing.
     */
    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    /**
     * True only when the "image_mode" preference is on (default false) and the network type is
     * mobile or none; any other network type gives false. Example: preference on and network type
     * mobile gives true, so a two-image entry is drawn with the text-only layout.
     */
    private void refreshImageMode() {
        imageMode = PreferenceUtils.getBoolean(context, "image_mode", false)
                && (NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_MOBILE || NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_NONE);
    }

    /**
     * Recomputes imageMode before the base notification so the re-layout it triggers sees the
     * current preference and network state; between notifications the value is not refreshed.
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

    /**
     * Returns null for every position; callers get a row's entity through ItemClickListener
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Types are 0 for the expand row, 1 for the load-to-main row, 2 for one or two images, 3 for
     * three or more images and 4 for text only. A null or unknown type string falls through to the
     * image checks. Trace: two images with imageMode off gives 2, with it on gives 4; three images
     * with no AdTag or DspAdTag and imageMode on gives 4, while three images with either ad tag
     * gives 3 whatever the mode.
     */
    @Override
    public int getItemViewType(int position) {
        String type = entities.get(position).getType();
        NewsEntity entity = entities.get(position);
        boolean currentImageMode = imageMode;

        int viewType = 4;

        if ("expand".equals(type)) {//展开
            viewType = 0;
        } else if ("loadToMain".equals(type)) {//点击加入到主频道
            viewType = 1;
        } else {
            List<Image> miniimgs = entity.getMiniimg();
            if (miniimgs == null || miniimgs.size() == 0) {
                viewType = 4;
            } else if (miniimgs.size() < 3) {
                viewType = currentImageMode ? 4 : 2;
            } else {
                // Entries that carry an ad tag keep the three-image layout even in image mode, so
                // getView's type 3 branch attaches their ad tags to the row.
                viewType = entity.getAdTag() == null && entity.getDspAdTag() == null ? (currentImageMode ? 4 : 3) : 3;
            }
        }
        return viewType;
    }

    /**
     * Must cover every value getItemViewType returns. ListView only hands back a convertView of
     * the same type, and that is what makes the holder casts in getView hold.
     */
    @Override
    public int getViewTypeCount() {
        // 视图类型取值为 0 到 4
        return 5;
    }

    /**
     * The content branches reuse convertView when there is one and read its holder from the view
     * tag, while the expand and load-to-main rows are inflated fresh on every call. Every branch
     * sets a new ItemClickListener on each bind, so a reused view reports the entity at its
     * current position.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        SuperscriptHolder superscriptHolder;

        NoImageHolder noImageHolder;
        View rowView;
        final NewsEntity entity = entities.get(position);
        int type = getItemViewType(position);

        // Both rows share one layout and differ only in text, text color and arrow icon; the click
        // callback receives the entity whose type is expand or loadToMain.
        if (type == 0 || type == 1) {
            rowView = inflater.inflate(R.layout.item_newsdetail_hotnews_expand, null);
            TextView tvMore = (TextView) rowView.findViewById(R.id.tv_more);
            ImageView ivMore = (ImageView) rowView.findViewById(R.id.iv_more);
            View viewLine = rowView.findViewById(R.id.view_line);

            if (type == 0) {
                tvMore.setText(context.getResources().getString(R.string.newsdetail_activity_expand));
                rowView.setBackgroundResource(R.drawable.listview_item_backgroud);
                tvMore.setTextColor(AppUtils.getColor(R.color.main_red_day));
                ivMore.setImageResource(R.drawable.newsdetail_expand_day);
                viewLine.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            } else {
                tvMore.setText(context.getResources().getString(R.string.newsdetail_activity_loadtomain));
                rowView.setBackgroundResource(R.drawable.listview_item_backgroud);
                tvMore.setTextColor(AppUtils.getColor(R.color.color_7));
                ivMore.setImageResource(R.drawable.newsdetail_more_day);
                viewLine.setBackgroundColor(AppUtils.getColor(R.color.color_f4f4f4));
            }
            rowView.setOnClickListener(new ItemClickListener(entity));

        } else if (type == 4) {//无图形式
            if (convertView == null) {
                // Passing parent with false applies the parent's layout params without attaching
                // the view; the ListView adds the row itself.
                rowView = LayoutInflater.from(context).inflate(R.layout.layout_topnews_item_noimg, parent, false);
                noImageHolder = new NoImageHolder();
                noImageHolder.itemLayout = (LinearLayout) rowView.findViewById(R.id.ll_item1);
                noImageHolder.timeLayout = (LinearLayout) rowView.findViewById(R.id.ll_time);
                noImageHolder.topicView = (TextView) rowView.findViewById(R.id.tv_topic);
                noImageHolder.sourceView = (TextView) rowView.findViewById(R.id.tv_source);
                noImageHolder.timeView = (TextView) rowView.findViewById(R.id.tv_time);
                noImageHolder.closeView = (ImageView) rowView.findViewById(R.id.iv_close);
                noImageHolder.divider = rowView.findViewById(R.id.line);
                rowView.setTag(noImageHolder);
            } else {
                rowView = convertView;
                noImageHolder = (NoImageHolder) rowView.getTag();
            }

            // A new AdBinder is built on every bind and replaces the one from the row's previous
            // use.
            noImageHolder.adHelper = new AdBinder(rowView);

            // Hidden on every bind, so the close icon never shows in this adapter's text-only
            // rows.
            noImageHolder.closeView.setVisibility(View.GONE);

            // 设置背景色，分隔线颜色，
            noImageHolder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            noImageHolder.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
            noImageHolder.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
            noImageHolder.divider.setBackgroundResource(R.drawable.line_backgroud);
            int fontTitle = context.getResources().getColor(R.color.font_list_item_title_day);
            noImageHolder.topicView.setTextColor(fontTitle);
            // Title size comes from the "text_size" preference (default 18), is converted by
            // DensityUtils.toPx and is applied in pixels; the image layouts below use a fixed 18
            // instead.
            int textLevel = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
            noImageHolder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, textLevel));

            noImageHolder.topicView.setText(entity.getTopic());
            noImageHolder.sourceView.setText(entity.getSource());

            // Clears timeLayout and fills it with either the date or the tag labels.
            bindDateViews(entity, noImageHolder.timeLayout, noImageHolder.timeView);

            rowView.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(new ItemClickListener(entity));
        } else if (type == 2) {
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.layout_topnews_item_superscript, null);
                superscriptHolder = new SuperscriptHolder();
                superscriptHolder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.ll_item1);
                superscriptHolder.timeLayout = (LinearLayout) rowView.findViewById(R.id.ll_time);
                superscriptHolder.timeLayout1 = (LinearLayout) rowView.findViewById(R.id.ll_time1);
                superscriptHolder.topLayout = (LinearLayout) rowView.findViewById(R.id.ll_top);
                superscriptHolder.bottomLayout = (LinearLayout) rowView.findViewById(R.id.ll_bottom);
                superscriptHolder.topicView = (TextView) rowView.findViewById(R.id.tv_topic);
                superscriptHolder.sourceView = (TextView) rowView.findViewById(R.id.tv_source);
                superscriptHolder.sourceView1 = (TextView) rowView.findViewById(R.id.tv_source1);
                superscriptHolder.timeView = (TextView) rowView.findViewById(R.id.tv_time);
                superscriptHolder.timeView1 = (TextView) rowView.findViewById(R.id.tv_time1);
                superscriptHolder.imageView = (ImageView) rowView.findViewById(R.id.iv);
                superscriptHolder.divider = rowView.findViewById(R.id.line);
                superscriptHolder.superscriptView = (TextView) rowView.findViewById(R.id.superscript);
                superscriptHolder.adLogo = (ImageView) rowView.findViewById(R.id.iv_ad_logo);

                rowView.setTag(superscriptHolder);
            } else {
                rowView = convertView;
                superscriptHolder = (SuperscriptHolder) rowView.getTag();
            }

            superscriptHolder.adHelper = new AdBinder(rowView);

            // 设置背景色，分隔线颜色，
            superscriptHolder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            superscriptHolder.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
            superscriptHolder.sourceView1.setTextColor(context.getResources().getColor(R.color.day_source));
            superscriptHolder.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
            superscriptHolder.timeView1.setTextColor(context.getResources().getColor(R.color.day_source));
            superscriptHolder.divider.setBackgroundResource(R.drawable.line_backgroud);
            superscriptHolder.topicView.setTextColor(context.getResources().getColor(R.color.setting_item_text));
            superscriptHolder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, 18));

            superscriptHolder.topicView.setText(entity.getTopic());
            superscriptHolder.sourceView.setText(entity.getSource());
            superscriptHolder.sourceView1.setText(entity.getSource());

            // 根据屏幕宽度计算图片尺寸和标题宽度
            float density = context.getResources().getDisplayMetrics().density;
            int screenW = ScreenUtils.getScreenWidth(context);
            int padding = (int) (41 * density);
            ViewGroup.LayoutParams params = superscriptHolder.imageView.getLayoutParams();
            int width = (screenW - padding) * 57 / 167;
            params.width = width;
            params.height = width * 5 / 7;
            superscriptHolder.imageView.setLayoutParams(params);
            int contentWidth = screenW - padding;
            int titleWidth = contentWidth * 110 / 167;
            // ---目的获取标题的行数信息进行布局的设置。
            int widthSpec = View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.AT_MOST);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(titleWidth, View.MeasureSpec.UNSPECIFIED);
            superscriptHolder.topicView.measure(widthSpec, heightSpec);
            int lines = superscriptHolder.topicView.getLineCount();
            // With fewer than three lines, source and date sit in topLayout, and bottomLayout is
            // collapsed to zero height with no margins and made invisible. With three or more
            // lines, bottomLayout is restored to wrap content with a 10 pixel top margin and the
            // title is capped at three lines.
            if (lines < 3) {
                superscriptHolder.topLayout.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) superscriptHolder.bottomLayout.getLayoutParams();
                bottomParams.height = 0;
                bottomParams.setMargins(0, 0, 0, 0);
                superscriptHolder.bottomLayout.setLayoutParams(bottomParams);
                superscriptHolder.bottomLayout.setVisibility(View.INVISIBLE);
            } else {
                superscriptHolder.topLayout.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) superscriptHolder.bottomLayout.getLayoutParams();
                bottomParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                bottomParams.setMargins(0, 10, 0, 0);
                superscriptHolder.bottomLayout.setLayoutParams(bottomParams);
                superscriptHolder.bottomLayout.setVisibility(View.VISIBLE);
                superscriptHolder.topicView.setMaxLines(3);
            }

            // Reuses the first child of timeLayout or adds one; bindDateViews below clears this
            // layout, so that call decides what stays on screen.
            TextView tv;
            if (superscriptHolder.timeLayout.getChildCount() > 0) {
                tv = (TextView) superscriptHolder.timeLayout.getChildAt(0);
            } else {
                tv = new TextView(AppUtils.getContext());
                superscriptHolder.timeLayout.addView(tv);
            }
            tv.setTextSize(10);
            tv.setText(entity.getDate());
            tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            TextView tv1;
            if (superscriptHolder.timeLayout1.getChildCount() > 0) {
                tv1 = (TextView) superscriptHolder.timeLayout1.getChildAt(0);
            } else {
                tv1 = new TextView(AppUtils.getContext());
                superscriptHolder.timeLayout1.addView(tv1);
            }
            tv1.setTextSize(10);
            tv1.setText(entity.getDate());
            tv1.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

            tv.setTextColor(context.getResources().getColor(R.color.day_source));

            // Type 2 means one or two mini images, so index 0 exists.
            List<Image> imgs = entity.getMiniimg();
            Image img = imgs.get(0);
            String imgUrl = img.getSrc();
            // The URL stored under R.id.iv on the ImageView skips reloading when a reused row
            // shows the same image again; a new URL is stored before its load starts.
            if (!imgUrl.equals(superscriptHolder.imageView.getTag(R.id.iv))) {
                superscriptHolder.imageView.setTag(R.id.iv, imgUrl);
                ImageLoader.display(context, superscriptHolder.imageView, imgUrl, R.drawable.detail_backgroud);
            }

            // Both date slots are filled because either topLayout or bottomLayout is visible,
            // depending on the title's line count.
            bindDateViews(entity, superscriptHolder.timeLayout, superscriptHolder.timeView);
            bindDateViews(entity, superscriptHolder.timeLayout1, superscriptHolder.timeView1);

            rowView.setVisibility(View.VISIBLE);
            rowView.setOnClickListener(new ItemClickListener(entity));

            // The logo binding is posted to the main thread and so runs after getView returns.
            showAdLogo(superscriptHolder.adLogo, entity);
        } else if (type == 3) {
            ThreeImageHolder threeImageHolder;
            if (convertView == null) {
                rowView = AppUtils.inflate(R.layout.layout_topnews3_item_superscript);
                threeImageHolder = new ThreeImageHolder();
                threeImageHolder.itemLayout = (RelativeLayout) rowView.findViewById(R.id.ll_item);
                threeImageHolder.topicView = (TextView) rowView.findViewById(R.id.tv_topic);
                threeImageHolder.sourceView = (TextView) rowView.findViewById(R.id.tv_source);
                threeImageHolder.timeView = (TextView) rowView.findViewById(R.id.tv_time);
                threeImageHolder.timeLayout = (LinearLayout) rowView.findViewById(R.id.ll_time);
                threeImageHolder.imageLayout = (LinearLayout) rowView.findViewById(R.id.ll_iv);
                threeImageHolder.image1 = (ImageView) rowView.findViewById(R.id.iv1);
                threeImageHolder.image2 = (ImageView) rowView.findViewById(R.id.iv2);
                threeImageHolder.image3 = (ImageView) rowView.findViewById(R.id.iv3);
                threeImageHolder.threeImageLayout = (RelativeLayout) rowView.findViewById(R.id.rl_iv_three);
                threeImageHolder.adLogo = (ImageView) rowView.findViewById(R.id.iv_ad_logo);
                threeImageHolder.contentImageLayout = (RelativeLayout) rowView.findViewById(R.id.content_img);

                // Image cells are sized only when the row is first inflated, and a reused row
                // keeps these sizes. Example with density 3 and a display 1080 px wide: padding
                // 99, each cell (1080 - 99) / 3 = 327 wide and 327*5/7 = 233 high. The width comes
                // from the Activity's window manager, which is why context must be an Activity
                // here.
                float density = context.getResources().getDisplayMetrics().density;
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                int screenW = display.getWidth();// 屏幕的宽度
                int screenH = display.getHeight();// 屏幕的高度
                int padding = (int) (33.0 * density);
                ViewGroup.LayoutParams params = threeImageHolder.contentImageLayout.getLayoutParams();
                int width = (screenW - padding) / 3;
                params.width = width;
                params.height = (width * 5) / 7;
                threeImageHolder.contentImageLayout.setLayoutParams(params);

                params = threeImageHolder.image2.getLayoutParams();
                width = (screenW - padding) / 3;
                params.width = width;
                params.height = (width * 5) / 7;
                threeImageHolder.image2.setLayoutParams(params);

                ViewGroup.LayoutParams threeImageParams = threeImageHolder.threeImageLayout.getLayoutParams();
                width = (screenW - padding) / 3;
                threeImageParams.width = width;
                threeImageParams.height = (width * 5) / 7;
                threeImageHolder.threeImageLayout.setLayoutParams(threeImageParams);

                threeImageHolder.divider = rowView.findViewById(R.id.line);
                threeImageHolder.superscriptView = (TextView) rowView.findViewById(R.id.superscript);

                rowView.setTag(threeImageHolder);
            } else {
                rowView = convertView;
                threeImageHolder = (ThreeImageHolder) rowView.getTag();
            }

            // Each ad tag that is present is pointed at the current row view, so a reused row is
            // handed to the ad of the entity now shown. GLAdTag is attached only when isadv is "1"
            // and isdsp is not "1".
            AdTag adTag = entity.getAdTag();
            if (adTag != null) {
                adTag.setAdContainer(rowView);
            }

            threeImageHolder.adHelper = new AdBinder(rowView);
            DspAdTag dspAdTag = entity.getDspAdTag();
            if (dspAdTag != null) {
                dspAdTag.setAdContainer(rowView);
            }
            if ("1".equals(entity.getIsadv()) && !("1".equals(entity.getIsdsp()))) {
                GLAdTag glAdTag = entity.getGlAdTag();
                if (glAdTag != null) {
                    glAdTag.setAdContainer(rowView);
                }
            }
            // 设置背景色，分隔线颜色，
            threeImageHolder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud);
            threeImageHolder.sourceView.setTextColor(context.getResources().getColor(R.color.day_source));
            threeImageHolder.timeView.setTextColor(context.getResources().getColor(R.color.day_source));
            threeImageHolder.divider.setBackgroundResource(R.drawable.line_backgroud);
            int fontTitleDay = context.getResources().getColor(R.color.font_list_item_title_day);
            threeImageHolder.topicView.setTextColor(fontTitleDay);

            // Visibility is reset on every bind because a reused row may carry state from its
            // earlier entity.
            threeImageHolder.image1.setVisibility(View.VISIBLE);
            threeImageHolder.image2.setVisibility(View.VISIBLE);
            threeImageHolder.image3.setVisibility(View.VISIBLE);

            threeImageHolder.topicView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.toPx(context, 18));
            if (entity != null) {
                threeImageHolder.topicView.setText(entity.getTopic());
                threeImageHolder.sourceView.setText(entity.getSource());

                TextView tv;
                if (threeImageHolder.timeLayout.getChildCount() > 0) {
                    tv = (TextView) threeImageHolder.timeLayout.getChildAt(0);
                } else {
                    tv = new TextView(AppUtils.getContext());
                    threeImageHolder.timeLayout.addView(tv);
                }
                tv.setTextSize(10);
                tv.setText(entity.getDate());
                tv.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));

                tv.setTextColor(context.getResources().getColor(R.color.day_source));

                // Images load only when there are at least three. A URL tag on each ImageView,
                // under R.id.iv1 to R.id.iv3, prevents repeated loads, and alpha is reset to full
                // before each new load.
                if (entity.getMiniimg().size() >= 3) {
                    List<Image> imgs = entity.getMiniimg();
                    Image img = imgs.get(0);
                    String imgUrl = img.getSrc();
                    if (!imgUrl.equals(threeImageHolder.image1.getTag(R.id.iv1))) {
                        threeImageHolder.image1.setTag(R.id.iv1, imgUrl);
                        ViewHelper.setAlpha(threeImageHolder.image1, 1.0f);
                        ImageLoader.display(context, threeImageHolder.image1, imgUrl, R.drawable.detail_backgroud);
                    }

                    img = imgs.get(1);
                    imgUrl = img.getSrc();
                    if (!imgUrl.equals(threeImageHolder.image2.getTag(R.id.iv2))) {
                        threeImageHolder.image2.setTag(R.id.iv2, imgUrl);
                        ViewHelper.setAlpha(threeImageHolder.image2, 1.0f);
                        ImageLoader.display(context, threeImageHolder.image2, imgUrl, R.drawable.detail_backgroud);
                    }

                    img = imgs.get(2);
                    imgUrl = img.getSrc();
                    if (!imgUrl.equals(threeImageHolder.image3.getTag(R.id.iv3))) {
                        threeImageHolder.image3.setTag(R.id.iv3, imgUrl);
                        ViewHelper.setAlpha(threeImageHolder.image3, 1.0f);
                        ImageLoader.display(context, threeImageHolder.image3, imgUrl, R.drawable.detail_backgroud);
                    }
                }
                // The superscript is hidden but still given a rank: position 0 gets "1" on the
                // secret_selected background, and position 3 gets "4" on search_press.
                threeImageHolder.superscriptView.setVisibility(View.GONE);
                if (position < 3) {
                    threeImageHolder.superscriptView.setBackgroundResource(R.drawable.secret_selected);
                } else {
                    threeImageHolder.superscriptView.setBackgroundResource(R.drawable.search_press);
                }
                threeImageHolder.superscriptView.setText("" + (position + 1));

                bindDateViews(entity, threeImageHolder.timeLayout, threeImageHolder.timeView);

                rowView.setVisibility(View.VISIBLE);
                rowView.setOnClickListener(new ItemClickListener(entity));

                showAdLogo(threeImageHolder.adLogo, entity);
            }
        } else {
            rowView = null;
        }
        return rowView;
    }

    /**
     * Relies on collectTags running first in the same call, since tagFlags and tagTypes are shared
     * fields overwritten for each row. With no tags, the layout shows only the formatted date, and
     * only when ListPositionHelper reports the entity's hidden date as the first position;
     * otherwise it is left empty. With tags, timeView is hidden and one 8 sp label per tag is
     * added in collectTags order.
     */
    @SuppressLint({"ResourceAsColor"})
    private void bindDateViews(NewsEntity entity, LinearLayout timeLayout, TextView timeView) {
        collectTags(entity);
        if (tagFlags.size() == 0) {//普通视图。
            // 设置时间
            String date = AppUtils.formatDate(entity.getDate());
            // After removeAllViews the child count is zero, so the branch below creates a new
            // TextView each time.
            timeLayout.removeAllViews();

            if (ListPositionHelper.getInstance().isFirstPosition(entity.getHiddendate())) {
                TextView tv;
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
                // Five dip of right padding separates the date from what follows it in the row.
                tv.setPadding(0, 0, AppUtils.dipToPx(5), 0);
                tv.setGravity(Gravity.CENTER_VERTICAL);
            }

        } else {//显示标签
            timeLayout.removeAllViews();
            // Example: an entity with isadv "1" and isvideo "1" gives tagTypes [0, 2], so two
            // labels are added, styled by applyTagStyle for types 0 and 2 with the night mode
            // flag.
            for (int i = 0; i < tagFlags.size(); i++) {
                if (tagFlags.get(i)) {
                    timeView.setVisibility(View.GONE);
                    TextView tv = new TextView(AppUtils.getContext());
                    // 大小
                    tv.setTextSize(8);
                    AppUtils.applyTagStyle(tv, tagTypes.get(i), BaseApplication.mIsNightModeB);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    param.setMargins(0, 0, AppUtils.dipToPx(5), 0);
                    timeLayout.addView(tv, param);
                }
            }
        }
    }

    /**
     * Rebuilds both lists from empty for one entity. The checks run in a fixed order, so tagTypes
     * lists codes 0, 1, 2, 3, 5, 6 and 7 in that order, with no code 4. Most fields are compared
     * with the string "1"; issptopic and east are compared with the int 1. An entity with none of
     * them set leaves both lists empty, and bindDateViews then shows the date.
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

    /**
     * Filled once when the row is inflated and stored as the row's view tag; adHelper is replaced
     * on every bind.
     */
    public static class NoImageHolder {
        public AdBinder adHelper;

        public LinearLayout itemLayout;
        public TextView topicView, sourceView, timeView;
        public LinearLayout timeLayout;
        public ImageView closeView;
        public View divider;
    }

    /**
     * Holds two source and date pairs because the layout has a top slot and a bottom slot, and
     * getView shows one of them based on the title's line count.
     */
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

    /**
     * Its three cell sizes are set only when the row is inflated, while images, text and ad
     * containers are rebound on every call.
     */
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
     * A new Handler on the main looper is made per call; the post delays
     * AdEntityChecker.bindAdLogo until after the current getView pass, on the main thread.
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
     * Created on each bind so it holds the entity of the row's current position; itemClickCallback
     * is read from the adapter only when a click happens.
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

/*
 * Renders a search result row with one thumbnail, a keyword-highlighted title, and a source/date
 * row that the layout holds twice: once beside the title and once below it. bindTopNewsItem sizes
 * the thumbnail from the screen width and measures the title to choose which copy of the row to
 * show. It fills both copies with the same source and date, and loads the first image only when
 * its URL differs from the one tagged on the view. highlightKeywords produces the HTML that
 * Html.fromHtml turns into red keyword spans; highlightKeyword does the same for a single keyword.
 */
package com.cyralin.eastfirst.business.search.adapter.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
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
import com.cyralin.eastfirst.business.newsstream.view.helper.ListPositionHelper;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.DrawableUtil;
import com.cyralin.fasteastnews.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TopNewsItemViewHolder {

    public LinearLayout itemLayout;
    public View divider;
    public TextView titleView;
    public TextView sourceView;
    public TextView timeView;
    public TextView sourceView1;
    public TextView timeView1;
    public ImageView thumbnail;
    public LinearLayout timeLayout;
    public LinearLayout timeLayout1;
    public LinearLayout topLayout;
    public LinearLayout bottomLayout;
    ImageView closeButton;
    ImageView closeButton1;
    public TextView imageCountView;

    /**
     * view may be null to inflate a row; otherwise it must carry a TopNewsItemViewHolder tag.
     * newInfo.getImgstr() must hold at least one image, and keywords must be non-null unless type
     * is 2.
     */
    public static View bindTopNewsItem(int type, NewsSearchInfo.NewsData newInfo, View view, List<String> keywords) {
        TopNewsItemViewHolder holder;
        if (null == view) {
            view = AppUtils.inflate(R.layout.layout_topnews_item);
            holder = new TopNewsItemViewHolder();
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item1);
            holder.timeLayout = (LinearLayout) view.findViewById(R.id.ll_time);
            holder.timeLayout1 = (LinearLayout) view.findViewById(R.id.ll_time1);
            holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
            holder.bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
            holder.titleView = (TextView) view.findViewById(R.id.tv_topic);
            holder.sourceView = (TextView) view.findViewById(R.id.tv_source);
            holder.sourceView1 = (TextView) view.findViewById(R.id.tv_source1);
            holder.timeView = (TextView) view.findViewById(R.id.tv_time);
            holder.timeView1 = (TextView) view.findViewById(R.id.tv_time1);
            holder.thumbnail = (ImageView) view.findViewById(R.id.iv);
            holder.divider = view.findViewById(R.id.line);
            holder.closeButton = (ImageView) view.findViewById(R.id.iv_close);
            holder.closeButton1 = (ImageView) view.findViewById(R.id.iv_close1);
            holder.imageCountView = (TextView) view.findViewById(R.id.tv_image_number);
            view.setTag(holder);
        } else {
            holder = (TopNewsItemViewHolder) view.getTag();
        }

        // Both close buttons and all colors are reset on each bind, since a recycled row may come
        // from another item.
        holder.closeButton.setVisibility(View.GONE);
        holder.closeButton1.setVisibility(View.GONE);
        holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        holder.sourceView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
        holder.sourceView1.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
        holder.timeView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
        holder.timeView1.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
        holder.divider.setBackgroundResource(R.drawable.line_backgroud);
        holder.titleView.setTextColor(Color.BLACK);

        // The thumbnail and title share the width left after subtracting 41 dp: 57/167 for the
        // image and 110/167 for the title. Example at 1080 px and density 3: 1080 - 123 = 957, so
        // width 957*57/167 = 326, height 326*5/7 = 232, and title limit 957*110/167 = 630.
        float density = AppUtils.getContext().getResources().getDisplayMetrics().density;
        int screenWidth = ScreenUtils.getScreenWidth(AppUtils.getContext());
        ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        // Integer math truncates at each division, and the dp offset is cut to an int before the
        // subtraction.
        params.width = (screenWidth - (int) (41 * density)) * 57 / 167;
        params.height = (params.width) * 5 / 7;
        holder.thumbnail.setLayoutParams(params);

        int textSizeType = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getFontSize(AppUtils.getContext(), textSizeType));
        String title = highlightKeywords(type, newInfo.getTitle(), keywords);
        holder.titleView.setText(Html.fromHtml(title));
        // Both copies of the source row get the same text because either one may end up visible
        // after measuring.
        holder.sourceView.setText(newInfo.getSource());
        holder.sourceView1.setText(newInfo.getSource());
        // Measure the title to decide whether the source/time row sits beside it or below it
        int maxWidth = (screenWidth - (int) (density * 41)) * 110 / 167;
        // AT_MOST caps the width at maxWidth while UNSPECIFIED leaves the height free, so the line
        // count depends only on width. Measuring after setText and setTextSize matters: done
        // earlier, a recycled view would report the previous item's lines.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.UNSPECIFIED);
        holder.titleView.measure(widthMeasureSpec, heightMeasureSpec);
        // Titles of one or two lines leave room beside the thumbnail, so the top row shows with a
        // 40 px top margin and the bottom row collapses to zero height. Three or more lines switch
        // to the bottom row.
        if (holder.titleView.getLineCount() < 3) {
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) holder.topLayout.getLayoutParams();
            topParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            topParams.setMargins(0, 40, 0, 0);
            holder.topLayout.setLayoutParams(topParams);
            holder.topLayout.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
            bottomParams.height = 0;
            bottomParams.setMargins(0, 0, 0, 0);
            holder.bottomLayout.setLayoutParams(bottomParams);
            holder.bottomLayout.setVisibility(View.INVISIBLE);
        } else {
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) holder.topLayout.getLayoutParams();
            topParams.height = 0;
            topParams.setMargins(0, 0, 0, 0);
            holder.topLayout.setLayoutParams(topParams);
            holder.topLayout.setVisibility(View.INVISIBLE);

            RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) holder.bottomLayout.getLayoutParams();
            bottomParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bottomParams.setMargins(0, 10, 0, 0);
            holder.bottomLayout.setLayoutParams(bottomParams);
            holder.bottomLayout.setVisibility(View.VISIBLE);
            // The 3-line cap stays on the view for later binds, because the short-title branch
            // does not change it.
            holder.titleView.setMaxLines(3);
        }

        String date = "";
        // Example: an empty ts uses getDate(); ts "1234567890123" goes to formatTime; a ts
        // containing a dash goes to formatDate.
        if (TextUtils.isEmpty(newInfo.getTs())) {
            date = AppUtils.formatDate(newInfo.getDate());
        } else {
            // A 13-digit value without dashes is a millisecond timestamp
            if (newInfo.getTs().length() == 13 && !newInfo.getTs().contains("-")) {
                date = AppUtils.formatTime(Long.parseLong(newInfo.getTs()));
            } else {
                date = AppUtils.formatDate(newInfo.getTs());
            }
        }

        TextView dateText;
        // Each date container lazily gets one TextView as child 0, which later binds reuse, so
        // recycling adds no extra labels.
        if (holder.timeLayout.getChildCount() > 0) {
            dateText = (TextView) holder.timeLayout.getChildAt(0);
        } else {
            dateText = new TextView(AppUtils.getContext());
            holder.timeLayout.addView(dateText);
        }
        dateText.setTextSize(10);
        dateText.setText(date);
        dateText.setBackgroundColor(AppUtils.getContext().getResources().getColor(android.R.color.transparent));
        TextView dateText1;
        if (holder.timeLayout1.getChildCount() > 0) {
            dateText1 = (TextView) holder.timeLayout1.getChildAt(0);
        } else {
            dateText1 = new TextView(AppUtils.getContext());
            holder.timeLayout1.addView(dateText1);
        }
        dateText1.setTextSize(10);
        dateText1.setText(date);
        dateText1.setBackgroundColor(AppUtils.getContext().getResources().getColor(android.R.color.transparent));

        dateText.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
        dateText1.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
        // Both labels follow the same ListPositionHelper check on getHiddendate(); the second call
        // repeats it for the bottom row's label.
        boolean isFirst = ListPositionHelper.getInstance().isFirstPosition(newInfo.getHiddendate());
        if (!isFirst) {
            dateText.setVisibility(View.GONE);
        } else {
            dateText.setVisibility(View.VISIBLE);
            dateText.setPadding(0, 0, AppUtils.dip2px(5), 0);
            dateText.setGravity(Gravity.CENTER_VERTICAL);
        }
        if (!ListPositionHelper.getInstance().isFirstPosition(newInfo.getHiddendate())) {
            dateText1.setVisibility(View.GONE);
        } else {
            dateText1.setVisibility(View.VISIBLE);
            dateText1.setPadding(0, 0, AppUtils.dip2px(5), 0);
            dateText1.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Only the first image's src is used, and getImgstr() is assumed non-empty here.
        String imageUrl = newInfo.getImgstr().get(0).getSrc();
        // The URL is kept in the thumbnail's tag under key R.id.iv, so rebinding a recycled row to
        // the same image skips the reload. Calling equals on the new URL also handles a view with
        // no tag yet, where getTag returns null.
        if (!imageUrl.equals(holder.thumbnail.getTag(R.id.iv))) {
            holder.thumbnail.setTag(R.id.iv, imageUrl);
            ImageLoader.loadImage(AppUtils.getContext(), holder.thumbnail, imageUrl,
                    R.drawable.detail_backgroud);
        }

        // The rounded, translucent count background is rebuilt on every bind, whether or not the
        // count label ends up visible.
        GradientDrawable drawable = DrawableUtil.createRoundedDrawableWithAlpha(AppUtils.getContext().getResources().getColor(R.color.black), 10, 153);
        DrawableUtil.setViewBackground(holder.imageCountView, drawable);

        // Only a getIstuji() value of exactly 1 shows getPicnums() with a suffix character; any
        // other value hides the label.
        if (1 == newInfo.getIstuji()) {
            holder.imageCountView.setVisibility(View.VISIBLE);
            holder.imageCountView.setText(newInfo.getPicnums() + "图");
        } else {
            holder.imageCountView.setVisibility(View.GONE);
        }

        return view;
    }


    /**
     * Returns source unchanged when viewType is 2 or keywords is empty; otherwise keywords must be
     * non-null. Example: ["ab","abc"] builds (?i)\Qab\E|\Qabc\E, and "ABCD" becomes <font
     * color=red>AB</font>CD because the earlier alternative matches first.
     */
    public static String highlightKeywords(int viewType, String source, List<String> keywords) {
        Log.e("tag", "source==>" + source);
        if (viewType != 2 && !keywords.isEmpty()) {
            // All the words in one pass: none is looked for in the markup put in for another.
            StringBuilder words = new StringBuilder();
            for (int i = 0; i < keywords.size(); i++) {
                // Pattern.quote makes each keyword literal, so '.' or '?' in a keyword matches
                // only itself.
                words.append(i == 0 ? "" : "|").append(Pattern.quote(keywords.get(i)));
            }
            Matcher m = Pattern.compile("(?i)" + words).matcher(source);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                // quoteReplacement stops a '$' or '\' in the matched text from being read as a
                // group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement("<font color=red>" + m.group() + "</font>"));
            }
            // appendTail adds the text after the last match; with no match, the output equals the
            // input.
            source = m.appendTail(sb).toString();
        }
        return source;
    }

    // Wraps every case-insensitive occurrence of the keyword in a red font tag
    public static String highlightKeyword(String source, String keyword) {
        // Starts as source, so if anything below throws (for example a null keyword passed to
        // Pattern.quote), the input is returned unchanged.
        String result = source;
        try {
            String regex = "(?i)" + Pattern.quote(keyword);
            StringBuffer sb = new StringBuffer();
            Matcher m = Pattern.compile(regex).matcher(source);
            while (m.find()) {
                m.appendReplacement(sb, Matcher.quoteReplacement("<font color=red>" + m.group() + "</font>"));
            }
            m.appendTail(sb);
            result = sb.toString();
            Log.i("Utils", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}

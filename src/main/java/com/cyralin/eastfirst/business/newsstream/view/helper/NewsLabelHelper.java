/*
 * Static helpers that fill the small labels of a news row. They colour the source by the read-news
 * cache, show comment and read counts above preference thresholds, and build a row of tag labels
 * or a date. All calls share two static lists that collectTags rebuilds before fillTagLabels reads
 * them, so the lists only ever hold the last entity's tags. Thresholds are read once when the
 * class loads.
 */
package com.cyralin.eastfirst.business.newsstream.view.helper;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.util.storage.SpCacheUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

public class NewsLabelHelper {
    /**
     * Parallel to tagIcons index by index. collectTags only ever adds true, so every entry passes
     * the check in fillTagLabels.
     */
    private static List<Boolean> tagFlags = new ArrayList<>();//true 表示满足某一种TAG标签
    private static List<Integer> tagIcons = new ArrayList<>();//TAG标签类型

    /**
     * -1 turns the count off entirely. Preference changes after class loading are not seen.
     */
    private static int commentThreshold = 0;//评论数量阈值
    private static int readThreshold = 0;//阅读数量阈值



    static {

        commentThreshold = PreferenceUtils.getInt(AppUtils.getContext(), "xxl_pinglun_num", -1);
        readThreshold = PreferenceUtils.getInt(AppUtils.getContext(), "xxl_yuedu_num", -1);
    }

    // 设置当前阅读来源的颜色
    public static void setSourceTextColor(TextView titleView, NewsEntity entity) {
        // Plain substring matching: a url is marked read whenever it appears anywhere in the
        // cached string. An empty url or an empty cache gives the unread colour.
        String newsIds = SpCacheUtils.getString(AppUtils.getContext(), "news_ids_cache", "");
        String url = entity.getUrl();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(newsIds) || !newsIds.contains(url)) {
            titleView.setTextColor(AppUtils.getColor(R.color.news_source_day));
        } else {
            titleView.setTextColor(AppUtils.getColor(R.color.item_selected));
        }
    }

    /**
     * Shows a count only when it exceeds its threshold. Hidden views become GONE, unlike the two
     * methods below.
     */
    public static void setCommentAndReadCount(NewsEntity entity, TextView commentTv, TextView readTv) {
        //设置评论数量和阅读数量
        if (commentThreshold == -1 || entity.getComment_count() <= commentThreshold)
            commentTv.setVisibility(View.GONE);
        else {
            // Below 10000 the raw count is shown; otherwise integer division by 10000 is used.
            // Example: 25300 shows "2" followed by the wan_comment string, and 9999 shows "9999"
            // followed by the comment string.
            if (entity.getComment_count() < 10000)
                commentTv.setText(entity.getComment_count() + AppUtils.getString(R.string.comment));
            else
                commentTv.setText(entity.getComment_count() / 10000 + AppUtils.getString(R.string.wan_comment));
            commentTv.setVisibility(View.VISIBLE);
        }

        int readCount = 0;
        try {
            // A null or non-numeric urlpv counts as 0, which stays hidden for any threshold of 0
            // or more.
            readCount = Integer.parseInt(entity.getUrlpv());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (readThreshold == -1 || readCount <= readThreshold)
            readTv.setVisibility(View.GONE);
        else {
            if (readCount < 10000)
                readTv.setText(readCount + AppUtils.getString(R.string.read));
            else
                readTv.setText(readCount / 10000 + AppUtils.getString(R.string.wan_read));
            readTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same as setCommentAndReadCount, except that a hidden read view becomes INVISIBLE and so
     * keeps its space in the layout.
     */
    public static void setCommentAndReadCountHideRead(NewsEntity entity, TextView commentTv, TextView readTv) {
        //设置评论数量和阅读数量
        if (commentThreshold == -1 || entity.getComment_count() <= commentThreshold)
            commentTv.setVisibility(View.GONE);
        else {
            if (entity.getComment_count() < 10000)
                commentTv.setText(entity.getComment_count() + AppUtils.getString(R.string.comment));
            else
                commentTv.setText(entity.getComment_count() / 10000 + AppUtils.getString(R.string.wan_comment));
            commentTv.setVisibility(View.VISIBLE);
        }

        int readCount = 0;
        try {
            readCount = Integer.parseInt(entity.getUrlpv());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (readThreshold == -1 || readCount <= readThreshold)
            readTv.setVisibility(View.INVISIBLE);
        else {
            if (readCount < 10000)
                readTv.setText(readCount + AppUtils.getString(R.string.read));
            else
                readTv.setText(readCount / 10000 + AppUtils.getString(R.string.wan_read));
            readTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Applies the rules of setCommentAndReadCountHideRead to two pairs of views at once, writing
     * identical text and visibility to both.
     */
    public static void setDualCommentAndRead(NewsEntity entity, TextView commentTv, TextView readTv, TextView commentTv2, TextView readTv2) {
        //设置评论数量和阅读数量
        if (commentThreshold == -1 || entity.getComment_count() <= commentThreshold) {
            commentTv.setVisibility(View.GONE);
            commentTv2.setVisibility(View.GONE);
        } else {
            if (entity.getComment_count() < 10000) {
                commentTv.setText(entity.getComment_count() + AppUtils.getString(R.string.comment));
                commentTv2.setText(entity.getComment_count() + AppUtils.getString(R.string.comment));
            } else {
                commentTv.setText(entity.getComment_count() / 10000 + AppUtils.getString(R.string.wan_comment));
                commentTv2.setText(entity.getComment_count() / 10000 + AppUtils.getString(R.string.wan_comment));
            }
            commentTv.setVisibility(View.VISIBLE);
            commentTv2.setVisibility(View.VISIBLE);
        }

        int readCount = 0;
        try {
            readCount = Integer.parseInt(entity.getUrlpv());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        if (readThreshold == -1 || readCount <= readThreshold) {
            readTv.setVisibility(View.INVISIBLE);
            readTv2.setVisibility(View.INVISIBLE);
        } else {
            if (readCount < 10000) {
                readTv.setText(readCount + AppUtils.getString(R.string.read));
                readTv2.setText(readCount + AppUtils.getString(R.string.read));
            } else {
                readTv.setText(readCount / 10000 + AppUtils.getString(R.string.wan_read));
                readTv2.setText(readCount / 10000 + AppUtils.getString(R.string.wan_read));
            }
            readTv.setVisibility(View.VISIBLE);
            readTv2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置上面的标签文字
     */
    public static void fillTagLabels(NewsEntity entity, LinearLayout tagsLayout, TitleInfo titleInfo) {
        // Must run first: it clears and refills the shared lists this method reads.
        collectTags(entity, titleInfo);
        if (tagFlags.size() == 0) { // tagFlags为0，显示日期
            // A 13-digit ts without dashes is a millisecond timestamp, any other ts a date string.
            // Without ts the date field is formatted instead.
            String ts = entity.getTs();
            // A 13-character ts without dashes goes through Long.parseLong, so 13 characters that
            // are not digits would throw NumberFormatException.
            String date = TextUtils.isEmpty(ts) ? AppUtils.formatDate(entity.getDate())
                    : ts.length() == 13 && !ts.contains("-") ? AppUtils.formatTimestamp(Long.parseLong(ts)) : AppUtils.formatDate(ts);
            // 添加其他tag前先将已有的tag清空，防止重复添加
            tagsLayout.removeAllViews();
            // The date is computed either way but shown only when hiddendate is 0. Otherwise the
            // layout is left empty.
            if (ListPositionHelper.getInstance().isFirstPosition(entity.getHiddendate())){
                // Added without layout params, unlike the tag views. Its text size is 10 against 8
                // for tags.
                TextView tagTextView = new TextView(AppUtils.getContext());
                tagsLayout.addView(tagTextView);


                tagTextView.setTextSize(10);
                tagTextView.setText(date);

                tagTextView.setBackgroundColor(AppUtils.getColor(R.color.transparent));
                if (BaseApplication.mIsNightModeB) {
                    tagTextView.setTextColor(AppUtils.getColor(R.color.night_source));
                } else {
                    tagTextView.setTextColor(AppUtils.getColor(R.color.day_source));
                }
                tagTextView.setPadding(0, 0, AppUtils.dip2px(5), 0);
                tagTextView.setGravity(Gravity.CENTER_VERTICAL);
            }

        }else {
            tagsLayout.removeAllViews();
            // One view per collected tag, in the order collectTags added them, each with a 5dp
            // right margin.
            for (int i = 0; i < tagFlags.size(); i++) {
                if (tagFlags.get(i)) {
                    TextView tagTextView = new TextView(AppUtils.getContext());
                    tagTextView.setTextSize(8);
                    AppUtils.setTagStyle(tagTextView, tagIcons.get(i), BaseApplication.mIsNightModeB);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, AppUtils.dip2px(5), 0);
                    tagsLayout.addView(tagTextView, layoutParams);
                }
            }
        }
    }

    /**
     * The order of the checks sets the display order: icons 8, 0, 1, 2, 3, 5, 6, 7. An entity with
     * none of these flags gets the date instead.
     */
    private static void collectTags(NewsEntity entity, TitleInfo titleInfo) {
        tagFlags.clear();
        tagIcons.clear();
        if ("1001".equals(entity.getSuptop())) {// 置顶标签
            tagFlags.add(true);
            tagIcons.add(8);
        }
        if ("1".equals(entity.getIsadv())) { // 广告标签
            tagFlags.add(true);
            tagIcons.add(0);
        }

        if ("1".equals(entity.getHotnews())) { // 热点标签
            tagFlags.add(true);
            tagIcons.add(1);
        }
        if ("1".equals(entity.getIsvideo())) { // 视频标签
            tagFlags.add(true);
            tagIcons.add(2);
        }
        if (1 == entity.getIssptopic()) { // 专题标签
            tagFlags.add(true);
            tagIcons.add(3);
        }
        if ("1".equals(entity.getIsJian())) {
            tagFlags.add(true);
            tagIcons.add(5);
        }
        // Skipped in the "nuanwen" column. titleInfo is only read when isnxw is "1", because &&
        // short-circuits.
        if ("1".equals(entity.getIsnxw()) && !"nuanwen".equals(titleInfo.getType())) { //暖新闻标签
            tagFlags.add(true);
            tagIcons.add(6);
        }
        if (1 == entity.getEast()) {
            tagFlags.add(true);
            tagIcons.add(7);
        }
    }


    /**
     * 取末尾8位中倒数第6位，为"1"时返回1，否则返回0
     */
    public static int getFlagFromTail(String pBuff) {

        // Empty input, and any string shorter than 8 characters (lengths 6 and 7 included),
        // returns 0.
        if (TextUtils.isEmpty(pBuff)) {
            return 0;
        }
        if (pBuff.length() < 8) {
            return 0;
        }

        String tail = pBuff.substring(pBuff.length() - 8);

        int tailLen = tail.length();

        // On the 8-character tail this is index 2, the same as pBuff.charAt(length - 6). Example:
        // "xab1cdefg" has tail "ab1cdefg", whose index 2 is "1", so it returns 1.
        String value = tail.substring(tailLen - 6, tailLen - 5);

        return "1".equals(value) ? 1 : 0;
    }
}

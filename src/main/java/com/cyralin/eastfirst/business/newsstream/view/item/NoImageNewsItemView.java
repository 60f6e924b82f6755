/*
 * Binds one text-only news row for a list adapter using the view-holder pattern: the class itself
 * is the holder, stored as the row view's tag, and getView fills it from the NewsEntity at the
 * given adapter position. Each bind reapplies the day-theme colours and backgrounds, and hands
 * title colour, tag labels and comment/read counts to NewsLabelHelper. It applies the stored text
 * size, shows a picture count for gallery items, wires the close button to the item action
 * listener and hides the bottom line of the row just above the divider row.
 */
package com.cyralin.eastfirst.business.newsstream.view.item;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdBinder;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.newsstream.view.helper.NewsLabelHelper;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

public class NoImageNewsItemView {
    public AdBinder adBinder;
    private LinearLayout llTime;
    private LinearLayout llItem;
    private LinearLayout llSource;
    private View line;
    private TextView tvTopic;
    private TextView tvSource;
    private TextView tvTime;
    private TextView tvComment;
    private TextView tvRead;
    private ImageView ivClose;
    private TextView tvIstuji;

    /**
     * A non-null convertView must carry a NoImageNewsItemView tag set by an earlier call, or the
     * cast fails; position must index an adapter item that is a NewsEntity.
     */
    public static View getView(Context context, NewsListAdapter adapter,
                         int position, View convertView, ViewGroup parent, TitleInfo titleInfo,

                         NewsListAdapter.ItemActionListener onItemBtnClickListener, int dividerPosition) {
        NoImageNewsItemView mViewHolder;
        // Child views are looked up only once per inflated row; reused rows take the holder back
        // from the tag.
        if (convertView == null) {
            mViewHolder = new NoImageNewsItemView();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_topnews_item_noimg, parent, false);
            mViewHolder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item1);
            mViewHolder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_time);
            mViewHolder.llSource = (LinearLayout) convertView.findViewById(R.id.ll_source);
            mViewHolder.tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            mViewHolder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
            mViewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            mViewHolder.tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            mViewHolder.tvRead = (TextView) convertView.findViewById(R.id.tv_read);
            mViewHolder.line = convertView.findViewById(R.id.line);
            mViewHolder.ivClose = (ImageView) convertView.findViewById(R.id.iv_close);
            mViewHolder.tvIstuji = (TextView) convertView.findViewById(R.id.tv_istuji);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (NoImageNewsItemView) convertView.getTag();
        }
        // A new AdBinder is tied to the row view on every bind.
        mViewHolder.adBinder = new AdBinder(convertView);
        // Backgrounds, text colours and the close icon are set on every bind, for new and reused
        // rows alike.
        mViewHolder.llItem.setBackgroundResource(R.drawable.listview_item_backgroud_day);
        mViewHolder.tvSource.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.tvRead.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.tvComment.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.tvIstuji.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.day_source));
        mViewHolder.line.setBackgroundResource(R.drawable.line_backgroud);
        mViewHolder.ivClose.setImageResource(R.drawable.news_close_day);
        NewsEntity model = (NewsEntity) adapter.getItem(position);

        NewsLabelHelper.setSourceTextColor(mViewHolder.tvTopic, model);
        NewsLabelHelper.fillTagLabels(model, mViewHolder.llTime, titleInfo);
        NewsLabelHelper.setCommentAndReadCount(model, mViewHolder.tvComment, mViewHolder.tvRead);

        // The stored text size, 18 when unset, is converted by DensityUtils.toPx and applied in
        // raw pixels, so TextView does not scale it again.
        int textSize = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
        mViewHolder.tvTopic.setTextSize(TypedValue.COMPLEX_UNIT_PX , DensityUtils.toPx(context , textSize));

        mViewHolder.tvTopic.setText(model.getTopic());

        mViewHolder.tvSource.setText(model.getSource());

        // Only an istuji of 1 shows the count, e.g. picnums 5 gives "5图"; any other value hides
        // the view.
        if (1 == model.getIstuji()) {
            mViewHolder.tvIstuji.setVisibility(View.VISIBLE);
            mViewHolder.tvIstuji.setText(model.getPicnums() + "图");
        } else {
            mViewHolder.tvIstuji.setVisibility(View.GONE);
        }

        // A new listener is set on each bind so it captures this bind's position and entity, not
        // those of a row the view showed before; with a null listener a click neither logs nor
        // forwards.
        mViewHolder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemBtnClickListener != null) {
                    ClickLogHelper.logClick("162", null);
                    onItemBtnClickListener.onItemAction(v, position, model);
                }
            }
        });

        // The line is hidden only on the row above the divider row; a dividerPosition of zero or
        // less keeps it shown.
        if (dividerPosition > 0 && position == dividerPosition - 1) {
            // For example, a dividerPosition of 6 hides the line at position 5 only.
            mViewHolder.line.setVisibility(View.GONE);
        } else {
            mViewHolder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}

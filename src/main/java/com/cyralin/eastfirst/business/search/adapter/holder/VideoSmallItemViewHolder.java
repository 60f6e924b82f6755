/*
 * Renders a small video search result row: a thumbnail with a duration label, a title, and a
 * source/date row the layout holds twice, beside and below the title. bindVideoSmallItem sizes the
 * thumbnail from the screen width, restyles the row, and measures the title to choose which row
 * copy shows. It then calls bindDateInfo once per copy. bindDateInfo fills a row's time container
 * either with a single styled tag label, when getIsvideo() is "1", or with a date label that
 * appears only for items ListPositionHelper marks as first.
 */
package com.cyralin.eastfirst.business.search.adapter.holder;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.common.utils.time.TimeUtils;
import com.cyralin.common.image.ImageLoader;
import com.nineoldandroids.view.ViewHelper;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsstream.view.helper.ListPositionHelper;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.common.domain.model.Image;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.List;

public class VideoSmallItemViewHolder {

	private TextView titleView;
	private ImageView closeButton;
	private TextView sourceView;
	private TextView timeView;
	private ImageView videoThumb;
	private TextView commentView;
	private TextView readView;
	private TextView durationView;
	private RelativeLayout videoLayout;
	private LinearLayout rootLayout;
	private LinearLayout timeLayout;
	private ImageView stopButton;
	public View divider;

	private LinearLayout topLayout;
	private TextView sourceView1;
	private TextView timeView1;
	private TextView commentView1;
	private TextView readView1;
	private LinearLayout timeLayout1;
	private LinearLayout bottomLayout;
	private ImageView closeButton1;

	/**
	 * view may be null to inflate a new row into parent; a recycled view must carry a
	 * VideoSmallItemViewHolder tag.
	 */
	public static View bindVideoSmallItem(NewsSearchInfo.NewsData newInfo, View view, ViewGroup parent) {

		VideoSmallItemViewHolder holder;
		if (null == view) {
			holder = new VideoSmallItemViewHolder();
			// Passing parent with attachToRoot false gives the row layout params suited to the
			// parent without adding it to the parent.
			view = LayoutInflater.from(AppUtils.getContext()).inflate(R.layout.layout_topnews_video_small_item, parent, false);
			holder.topLayout = (LinearLayout) view.findViewById(R.id.ll_top);
			holder.bottomLayout = (LinearLayout) view.findViewById(R.id.ll_bottom);
			holder.videoThumb = (ImageView) view.findViewById(R.id.iv_video);
			holder.stopButton = (ImageView) view.findViewById(R.id.iv_stop);
			holder.titleView = (TextView) view.findViewById(R.id.tv_title);
			holder.sourceView = (TextView) view.findViewById(R.id.tv_news_source);
			holder.sourceView1 = (TextView) view.findViewById(R.id.tv_news_source1);
			holder.timeView = (TextView) view.findViewById(R.id.tv_news_date);
			holder.timeView1 = (TextView) view.findViewById(R.id.tv_news_date1);
			holder.commentView = (TextView) view.findViewById(R.id.tv_comment);
			holder.commentView1 = (TextView) view.findViewById(R.id.tv_comment1);
			holder.readView = (TextView) view.findViewById(R.id.tv_read);
			holder.readView1 = (TextView) view.findViewById(R.id.tv_read1);
			holder.durationView = (TextView) view.findViewById(R.id.tv_time);
			holder.rootLayout = (LinearLayout) view.findViewById(R.id.root_layout);
			holder.timeLayout = (LinearLayout) view.findViewById(R.id.layout_time);
			holder.timeLayout1 = (LinearLayout) view.findViewById(R.id.layout_time1);
			holder.videoLayout = (RelativeLayout) view.findViewById(R.id.layout_video);
			holder.divider = view.findViewById(R.id.view_line);
			holder.closeButton = (ImageView) view.findViewById(R.id.iv_close);
			holder.closeButton1 = (ImageView) view.findViewById(R.id.iv_close1);
			view.setTag(holder);
		} else {
			holder = (VideoSmallItemViewHolder) view.getTag();
		}

		float density = AppUtils.getContext().getResources().getDisplayMetrics().density;

		int screenWidth = ScreenUtils.getScreenWidth(AppUtils.getContext());
		ViewGroup.LayoutParams params = holder.videoThumb.getLayoutParams();
		// Same split as the other search rows: the thumbnail is 57/167 of (screen width minus 41
		// dp), with height 5/7 of that. At 720 px and density 2: 720 - 82 = 638, width 638*57/167
		// = 217, height 217*5/7 = 155.
		params.width = (screenWidth - (int) (41 * density)) * 57 / 167;
		params.height = (params.width) * 5 / 7;
		holder.videoThumb.setLayoutParams(params);

		List<Image> images = newInfo.getImgstr();
		String imageUrl = "";
		// A null or empty image list leaves imageUrl as an empty string instead of throwing.
		if (images != null && images.size() > 0) {
			imageUrl = images.get(0).getSrc();
		}

		ViewHelper.setAlpha(holder.videoThumb, 1.7f);
		// Background and colors are reset on every bind, since a recycled row may come from
		// another item.
		holder.rootLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
		holder.titleView.setTextColor(Color.BLACK);
		holder.divider.setBackgroundColor(AppUtils.getColor(R.color.day_line));
		holder.sourceView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.sourceView1.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.readView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.readView1.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.commentView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.commentView1.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.closeButton.setImageResource(R.drawable.news_close_day);
		// The image is requested on every bind, with no URL-tag check like the one used for
		// thumbnails in TopNewsItemViewHolder.
		ImageLoader.loadVideoImage(AppUtils.getContext(), holder.videoThumb, imageUrl,
				R.drawable.detail_backgroud);
		int textSizeType = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
		holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getFontSize(AppUtils.getContext(), textSizeType));
		// Set as plain text, with no keyword highlighting or HTML parsing.
		holder.titleView.setText(newInfo.getTitle());

		// Measure the title to decide whether the info row sits beside it or below it
		int maxWidth = (screenWidth - (int) (density * 41)) * 110 / 167;
		// Measured after the title text and size are set, so the line count reflects this item. At
		// 720 px and density 2 the width limit is 638*110/167 = 420 px.
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.UNSPECIFIED);
		holder.titleView.measure(widthMeasureSpec, heightMeasureSpec);
		// One or two lines show the top row with a 40 px top margin and collapse the bottom row to
		// zero height. Three or more lines show the bottom row and cap the title at 3 lines.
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
			holder.titleView.setMaxLines(3);
		}

		String time = TimeUtils.formatDuration(newInfo.getVideoalltime());
		holder.durationView.setText(time);

		// Called once per row copy, so the side row and the bottom row carry the same date or tag.
		bindDateInfo(newInfo, holder.timeLayout, holder.timeView);
		bindDateInfo(newInfo, holder.timeLayout1, holder.timeView1);

		holder.sourceView.setText(newInfo.getSource());
		holder.sourceView1.setText(newInfo.getSource());
		holder.closeButton.setVisibility(View.GONE);
		holder.closeButton1.setVisibility(View.GONE);

		return view;
	}

	/**
	 * Owns the children of timeLayout: it either replaces them with one tag label or keeps at most
	 * one date label as child 0.
	 */
	@SuppressLint("ResourceAsColor")
	private static void bindDateInfo(NewsSearchInfo.NewsData newInfo, LinearLayout timeLayout, TextView dateView) {
		String isVideo = newInfo.getIsvideo();
		// Comparing against the literal means a null getIsvideo() takes the date branch rather
		// than throwing.
		if ("1".equals(isVideo)) {
			// Clearing first keeps exactly one tag label, even after repeated binds of a recycled
			// row.
			timeLayout.removeAllViews();
			dateView.setVisibility(View.GONE);
			TextView textView = new TextView(AppUtils.getContext());
			textView.setTextSize(8);
			// applyTagStyle receives the value 2 and the global night-mode flag, while the rest of
			// this row uses fixed day colors.
			AppUtils.applyTagStyle(textView, 2, BaseApplication.mIsNightModeB);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, AppUtils.dip2px(5), 0);
			timeLayout.addView(textView, layoutParams);

		} else {
			String date = "";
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

			boolean isFirst = ListPositionHelper.getInstance().isFirstPosition(newInfo.getHiddendate());
			if (isFirst) {
				TextView dateText;
				// If a previous bind added the tag label, that TextView is child 0 and gets reused
				// here as the date label, which is why every property below is set again.
				if (timeLayout.getChildCount() > 0) {
					dateText = (TextView) timeLayout.getChildAt(0);
				} else {
					dateText = new TextView(AppUtils.getContext());
					timeLayout.addView(dateText);
				}

				dateText.setTextSize(10);
				dateText.setText(date);
				dateText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
				dateText.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
				dateText.setPadding(0, 0, AppUtils.dip2px(5), 0);
				dateText.setGravity(Gravity.CENTER_VERTICAL);

			} else {
				// Items not marked first get an empty container, which drops any label left by an
				// earlier bind.
				timeLayout.removeAllViews();
			}
		}
	}
}

/*
 * Renders a text-only search result row: it recycles or inflates the row, restyles it, highlights
 * search keywords in the title, and fills the source, date and picture-count fields. The title
 * passes through highlightKeywords and then Html.fromHtml, which turns the inserted font tags into
 * red text. The date label is created lazily as the time container's first child and reused on
 * later binds.
 */
package com.cyralin.eastfirst.business.search.adapter.holder;

import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.eastfirst.business.newsstream.view.helper.ListPositionHelper;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoImageNewsViewHolder {

	private LinearLayout itemLayout;
	private TextView titleView;
	private ImageView closeButton;
	private TextView sourceView;
	private TextView timeView;
	private LinearLayout timeContainer;
	private TextView picCountView;
	private View divider;

	/**
	 * type goes to highlightKeywords, where 2 skips highlighting; for any other type, keywords
	 * must be non-null. view may be null to inflate a row; otherwise it must carry a
	 * NoImageNewsViewHolder tag.
	 */
	public static View bindNoImageView(int type, NewsSearchInfo.NewsData newInfo, View view,List<String> keywords) {

		NoImageNewsViewHolder holder;
		if (null == view) {
			view = AppUtils.inflate(R.layout.layout_topnews_item_noimg);
			holder = new NoImageNewsViewHolder();
			holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item1);
			holder.timeContainer = (LinearLayout) view.findViewById(R.id.ll_time);
			holder.titleView = (TextView) view.findViewById(R.id.tv_topic);
			holder.sourceView = (TextView) view.findViewById(R.id.tv_source);
			holder.timeView = (TextView) view.findViewById(R.id.tv_time);
			holder.divider = view.findViewById(R.id.line);
			holder.closeButton = (ImageView) view.findViewById(R.id.iv_close);
			holder.picCountView = (TextView) view.findViewById(R.id.tv_istuji);
			view.setTag(holder);
		} else {
			holder = (NoImageNewsViewHolder) view.getTag();
		}

		// Every visual property is reset on each bind because a recycled row may have been styled
		// for a different item.
		holder.closeButton.setVisibility(View.GONE);
		holder.itemLayout.setBackgroundResource(R.drawable.listview_item_backgroud_day);
		holder.sourceView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.timeView.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		holder.divider.setBackgroundResource(R.drawable.line_backgroud);
		holder.titleView.setTextColor(Color.BLACK);
		// The stored text-size preference (default 18) is converted by DensityUtils.getFontSize
		// and applied in raw pixel units, so it is not scaled again.
		int textSizeType = PreferenceUtils.getInt(AppUtils.getContext(), "text_size", 18);
		holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.getFontSize(AppUtils.getContext(), textSizeType));
		String title = highlightKeywords(type, newInfo.getTitle(),keywords);
		// fromHtml also interprets any markup already present in the title, so tags in the raw
		// title are not shown literally.
		holder.titleView.setText(Html.fromHtml(title));
		holder.sourceView.setText(newInfo.getSource());
		TextView dateText;
		// Reusing child 0 as the date label means repeated binds of a recycled row never stack
		// extra labels in the container.
		if (holder.timeContainer.getChildCount() > 0) {
			dateText = (TextView) holder.timeContainer.getChildAt(0);
		} else {
			dateText = new TextView(AppUtils.getContext());
			holder.timeContainer.addView(dateText);
		}

		dateText.setTextSize(10);
		String date = "";
		// Example: an empty ts falls back to getDate(); ts "1234567890123" (13 chars, no dash)
		// goes to formatTime; any other ts, such as one containing dashes, goes to formatDate.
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
		dateText.setText(date);
		dateText.setBackgroundColor(AppUtils.getContext().getResources().getColor(android.R.color.transparent));
		dateText.setTextColor(AppUtils.getContext().getResources().getColor(R.color.day_source));
		// The date is shown only when ListPositionHelper reports this item's getHiddendate() as a
		// first position. The visible branch also resets padding and gravity on a recycled label.
		boolean isFirst = ListPositionHelper.getInstance().isFirstPosition(newInfo.getHiddendate());
		if (!isFirst) {
			dateText.setVisibility(View.GONE);
		}else{
			dateText.setVisibility(View.VISIBLE);
			dateText.setPadding(0, 0, AppUtils.dip2px(5), 0);
			dateText.setGravity(Gravity.CENTER_VERTICAL);
		}
		
		// Only a getIstuji() value of exactly 1 shows the count label, as getPicnums() followed by
		// a suffix character. Any other value hides it, so a recycled row does not keep an old
		// count.
		if(1==newInfo.getIstuji()){
			holder.picCountView.setVisibility(View.VISIBLE);
			holder.picCountView.setText(newInfo.getPicnums()+"图");
		}else{
			holder.picCountView.setVisibility(View.GONE);

		}

		return view;
	}

	/**
	 * Type 2 is returned unhighlighted. Any other type needs a non-null keyword list. Every
	 * case-insensitive occurrence of any keyword is wrapped in a red font tag.
	 */
	public static String highlightKeywords(int viewType, String source, List<String> keywords) {
		Log.e("tag","source==>"+source);
		if (viewType != 2 && !keywords.isEmpty()) {
			// All the words in one pass: none is looked for in the markup put in for another.
			StringBuilder words = new StringBuilder();
			for (int i = 0; i < keywords.size(); i++) {
				// Pattern.quote makes each keyword literal, so '.' or '+' matches only itself. For
				// ["ab","abc"] the pattern is (?i)\Qab\E|\Qabc\E, and "ABCD" becomes <font
				// color=red>AB</font>CD because the earlier alternative matches first.
				words.append(i == 0 ? "" : "|").append(Pattern.quote(keywords.get(i)));
			}
			Matcher m = Pattern.compile("(?i)" + words).matcher(source);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				// quoteReplacement stops a '$' or '\' in the matched text from being read as a
				// group reference.
				m.appendReplacement(sb, Matcher.quoteReplacement("<font color=red>" + m.group() + "</font>"));
			}
			// appendTail adds the text after the last match; with no match, the result equals the
			// input.
			source = m.appendTail(sb).toString();
		}
		return source;
	}

	// Wraps every case-insensitive occurrence of the keyword in a red font tag
	public static String highlightKeyword(String source, String keyword) {
		// Starts as source, so if anything in the try throws (for example Pattern.quote on a null
		// keyword), the input comes back unchanged.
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

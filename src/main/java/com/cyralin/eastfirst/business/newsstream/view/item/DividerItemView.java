/*
 * Builds a new row view on every call, inflated without reuse, that shows when the given channel
 * was last refreshed. The time is read from preferences, formatted by AppUtils.formatRefreshTime,
 * and split into a date text and a time text. Clicks on the row's root go to the supplied
 * listener.
 */
package com.cyralin.eastfirst.business.newsstream.view.item;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

/**
 *
 * 显示频道上次刷新时间的分隔线控件
 */
public class DividerItemView {

    public static View getView(Context context, ViewGroup parent, TitleInfo model , View.OnClickListener onClickListener){
        // The key is the prefix followed by the channel type, so each channel keeps its own time;
        // 0 is used when none is stored.
        long refreshTime = PreferenceUtils.getLong(context.getApplicationContext(), "channel_refresh_time" + model.getType(), 0L);
        View convertView = LayoutInflater.from(context).inflate(R.layout.divider_item_new, parent, false);
        LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.ll_root);
        TextView textView = (TextView) convertView.findViewById(R.id.text_notice);
        TextView textViewTwo = (TextView) convertView.findViewById(R.id.text_notice_two);
        ImageView divider= (ImageView) convertView.findViewById(R.id.divider_lan);
        llRoot.setOnClickListener(onClickListener);
        String result = AppUtils.formatRefreshTime(refreshTime);
        String dateString = "";
        String timeString = "";
        String[] split = result.split(" ");

        // Only the first two space-separated parts are used, e.g. "X Y" shows X and Y; with fewer
        // than two parts both texts stay empty.
        if(split.length >= 2){
            dateString = split[0];
            timeString = split[1];
        }

        llRoot.setBackgroundColor(Color.parseColor("#F4F4F4"));
        textView.setText(dateString);
        textViewTwo.setText(timeString);

        return convertView;
    }
}

/*
 * Binds a topic's list to a ListView: the entry at position 0 supplies the header image url, and
 * every later entry is a news row with a title and a source. getView builds or reuses one of two
 * view kinds, chosen by getItemViewType, and wires each news row's tap to NewsNavigator with that
 * row's entity. Night mode is read on each news-row bind, so the title colour follows the current
 * setting.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * Rows of a topic page: row 0 is the topic's header image (its url in the entry), the others are
 * its news (title and source); a tap opens the news.
 */
public class NewsTopicAdapter extends BaseAdapter {

    private final Context context;
    private final List<NewsEntity> news;
    private final String topicUrl;

    public NewsTopicAdapter(Context context, List<NewsEntity> news, String topicUrl) {
        this.context = context;
        this.news = news;
        this.topicUrl = topicUrl;
    }

    @Override
    public int getCount() {
        return news.size();
    }

    @Override
    public NewsEntity getItem(int position) {
        return news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two kinds, header and news row, so the ListView keeps separate recycle pools and hands
        // back a reused view only to a position of the same kind.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final NewsEntity entity = news.get(position);
        if (position == 0) {
            ImageView header = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
            // Height 360 is in pixels, because AbsListView.LayoutParams takes raw pixel sizes, so
            // the header height does not scale with screen density.
            header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 360));
            header.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.display(context, header, entity.getUrl(), R.drawable.detail_backgroud);
            return header;
        }
        // newRow adds the title as child 0 and the source as child 1; the getChildAt calls below
        // depend on that order.
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : newRow();
        boolean night = BaseApplication.mIsNightModeB;
        TextView title = (TextView) row.getChildAt(0);
        title.setText(entity.getTopic());
        title.setTextColor(night ? Color.parseColor("#bbbbbb") : Color.parseColor("#333333"));
        ((TextView) row.getChildAt(1)).setText(entity.getSource());
        // A new listener is set on every bind, so a recycled row opens the entity it now shows and
        // not the one it was first built for.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsNavigator.openNewsByUrl(context, entity.getType(), entity.getUrl(), "topic");
            }
        });
        return row;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(24, 20, 24, 20);
        TextView title = new TextView(context);
        title.setTextSize(18);
        row.addView(title);
        TextView source = new TextView(context);
        source.setTextColor(Color.parseColor("#999999"));
        row.addView(source);
        return row;
    }
}

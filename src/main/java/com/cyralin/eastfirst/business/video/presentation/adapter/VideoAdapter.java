/*
 * Backs a ListView with NewsEntity rows of two kinds. Rows whose type is "divider_flag" inflate
 * the divider layout and forward taps to the header listener; every other row inflates a video
 * layout with picture, length and title. The adapter never creates the player: it moves the one
 * IjkVideoView it was given into the tapped row's container and then reports the position to the
 * item listener. A title tap calls the play listener first, then copies the entity into a
 * TopNewsInfo through Gson and opens either the ad detail or the normal detail screen.
 */
package com.cyralin.eastfirst.business.video.presentation.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * Rows of a video channel: each video (picture, length, title) and the "last seen here" divider
 * between a newer page and the older rows. Tapping a picture moves the shared player into that
 * row and asks the fragment to play; tapping a title opens the video's detail screen.
 */
public class VideoAdapter extends BaseAdapter {

    /**
     * Receives the tapped row's position after the player has already been placed in that row.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Called before a detail screen opens from a title tap.
     */
    public interface OnPlayClickListener {
        void onPlay();
    }

    public static class ViewHolder {
        /**
         * The row's player box; it is the only holder field visible outside the package.
         */
        public FrameLayout container;
        ImageView image;
        TextView time;
        TextView title;
    }

    /**
     * The values must stay below getViewTypeCount, which is 2, because ListView uses them as
     * recycler slot indexes.
     */
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_DIVIDER = 1;

    private final Activity activity;
    private final TitleInfo titleInfo;
    private final List<NewsEntity> list;
    private final XListView listView;
    private final IjkVideoView playerView;
    private View.OnClickListener headerClickListener;
    private OnItemClickListener itemClickListener;
    private OnPlayClickListener playClickListener;

    public VideoAdapter(Activity activity, TitleInfo titleInfo, List<NewsEntity> list, XListView listView,
                        IjkVideoView playerView) {
        this.activity = activity;
        this.titleInfo = titleInfo;
        this.list = list;
        this.listView = listView;
        this.playerView = playerView;
    }

    public void setOnHeaderClickListener(View.OnClickListener listener) {
        headerClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        playClickListener = listener;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout is chosen from each entity's type string, and ListView only hands back a
        // convertView of the same type, so the casts below always match.
        return "divider_flag".equals(list.get(position).getType()) ? TYPE_DIVIDER : TYPE_VIDEO;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_DIVIDER) {
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.item_video_divider, parent, false);
            }
            // The listener is set again on every bind, because a recycled divider may have been
            // inflated before the header listener was set.
            convertView.setOnClickListener(headerClickListener);
            return convertView;
        }
        final ViewHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder();
            holder.container = (FrameLayout) convertView.findViewById(R.id.layout_video_container);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_video_image);
            holder.time = (TextView) convertView.findViewById(R.id.tv_video_time);
            holder.title = (TextView) convertView.findViewById(R.id.tv_video_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewsEntity entity = list.get(position);
        // A recycled row that held the player gives it up; it plays only in the row of its video.
        if (playerView.getParent() == holder.container && playerView.getNewsEntity() != entity) {
            holder.container.removeView(playerView);
        }
        holder.title.setText(entity.getTopic());
        // The length is shown as the raw value of getVideoalltime, with no formatting.
        holder.time.setText(String.valueOf(entity.getVideoalltime()));
        // Only the first mini image is loaded; a null or empty list loads nothing.
        if (entity.getMiniimg() != null && !entity.getMiniimg().isEmpty()) {
            ImageLoader.display(activity, holder.image, entity.getMiniimg().get(0).getSrc());
        }
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single player can have only one parent, so it is detached from whichever row
                // or screen holds it before being added here; addView would throw otherwise.
                ViewGroup old = (ViewGroup) playerView.getParent();
                if (old != null) {
                    old.removeView(playerView);
                }
                holder.container.addView(playerView);
                if (itemClickListener != null) {
                    // position is captured at bind time, so a recycled row reports the position it
                    // was last bound to.
                    itemClickListener.onItemClick(position);
                }
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playClickListener != null) {
                    playClickListener.onPlay();
                }
                Gson gson = new Gson();
                // Copies the entity into a TopNewsInfo by round-tripping through a JSON tree, so
                // only fields with matching names carry over.
                TopNewsInfo topNewsInfo = gson.fromJson(gson.toJsonTree(entity), TopNewsInfo.class);
                // Only an isadv of exactly "1" marks an ad; any other value, including null, takes
                // the normal detail path.
                if ("1".equals(entity.getIsadv())) {
                    // An ad row opens the ad's page; its click is reported as the feed's ad rows do.
                    AdEntityChecker.handleAdClick(entity, titleInfo, activity, v, true, "vedioplay", null);
                    NewsNavigator.openAdVideoDetail(activity, topNewsInfo, false, position + "", titleInfo.getType(),
                            "newslist", false, entity);
                } else {
                    // The position is sent as a string index, the channel type goes as the source
                    // type, and "newslist" is the from value.
                    NewsNavigator.openVideoDetail(activity, topNewsInfo, false, position + "", titleInfo.getType(),
                            "newslist", false);
                }
            }
        });
        return convertView;
    }
}

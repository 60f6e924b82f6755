/*
 * Binds favourite videos to recycled rows through a ViewHolder kept in each row's tag. One player
 * view is shared by the whole list. The item click listener receives the row's holder so the owner
 * can place the player in holder.videoContainer, and getView takes the player out of a recycled
 * row that now shows another video. A title tap first notifies the AdapterCallback, then converts
 * the NewsEntity to TopNewsInfo and opens the video detail screen.
 */
package com.cyralin.eastfirst.business.favorite.view.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import java.util.List;

/**
 * Rows of the favourite videos: tapping the picture asks the fragment to play in that row,
 * tapping the title opens the video's detail screen.
 */
public class FavoriteAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position, ViewHolder holder);
    }

    public interface AdapterCallback {
        /** The user leaves for another screen that goes on with the video. */
        void onLeavePage();
    }

    /**
     * Views of one row; videoContainer is public because the click listener's owner puts the
     * player into it.
     */
    public static class ViewHolder {
        public FrameLayout videoContainer;
        ImageView image;
        TextView time;
        TextView title;
    }

    private final Activity activity;
    private final List<NewsEntity> list;
    private final XListView listView;
    private final IjkVideoView playerView;
    private ItemClickListener itemClickListener;
    private AdapterCallback adapterCallback;

    public FavoriteAdapter(Activity activity, List<NewsEntity> list, XListView listView, IjkVideoView playerView) {
        this.activity = activity;
        this.list = list;
        this.listView = listView;
        this.playerView = playerView;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setAdapterCallback(AdapterCallback callback) {
        adapterCallback = callback;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views are looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_video, parent, false);
            holder = new ViewHolder();
            holder.videoContainer = (FrameLayout) convertView.findViewById(R.id.layout_video_container);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_video_image);
            holder.time = (TextView) convertView.findViewById(R.id.tv_video_time);
            holder.title = (TextView) convertView.findViewById(R.id.tv_video_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NewsEntity entity = list.get(position);
        // Recycled rows keep their children, so a player left in this container while playing a
        // different entity would appear over the wrong video. When the entity is the same, the
        // player stays in place.
        if (playerView.getParent() == holder.videoContainer && playerView.getNewsEntity() != entity) {
            holder.videoContainer.removeView(playerView);
        }
        holder.title.setText(entity.getTopic());
        holder.time.setText(String.valueOf(entity.getVideoalltime()));
        // With no thumbnail list, or an empty one, no image is loaded.
        if (entity.getMiniimg() != null && !entity.getMiniimg().isEmpty()) {
            ImageLoader.display(activity, holder.image, entity.getMiniimg().get(0).getSrc());
        }
        // Listeners are replaced on every bind so they capture this position and holder, not those
        // of the row's earlier item.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, holder);
                }
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    // Called before navigation so the owner can act on the player before the
                    // detail screen takes over the video.
                    adapterCallback.onLeavePage();
                }
                Gson gson = new Gson();
                // Conversion through a Gson tree copies the fields whose JSON names match between
                // the two classes.
                TopNewsInfo topNewsInfo = gson.fromJson(gson.toJsonTree(entity), TopNewsInfo.class);
                // The position is sent one-based as a string: row 0 is sent as "1".
                NewsNavigator.openVideoDetail(activity, topNewsInfo, false, (position + 1) + "", "favorite",
                        "favorite", false);
            }
        });
        return convertView;
    }
}

/*
 * Shows each user of a held list as a row from the caller's layout, inflated once and reused when
 * recycled. Each bind sets the name and has ImageLoader load the avatar.
 */
package com.cyralin.eastfirst.business.commentary.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.common.domain.model.UserCommentInfo;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * Rows of the people who liked a comment: avatar and name.
 */
public class CommentZanAdapter extends BaseAdapter {

    private final Context context;
    private final List<UserCommentInfo> users;
    private final int layoutRes;

    public CommentZanAdapter(Context context, List<UserCommentInfo> users, int layoutRes) {
        this.context = context;
        // Held, not copied: changes to the caller's list show after notifyDataSetChanged.
        this.users = users;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return users == null ? 0 : users.size();
    }

    @Override
    public UserCommentInfo getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // layoutRes must contain tv_username and iv_avatar; both are looked up on every bind.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        }
        UserCommentInfo user = users.get(position);
        ((TextView) convertView.findViewById(R.id.tv_username)).setText(user.getUsername());
        // image_usr_default is handed to the loader along with the user's picture url.
        ImageLoader.loadAvatar(context, (ImageView) convertView.findViewById(R.id.iv_avatar), user.getUserpic(),
                R.drawable.image_usr_default);
        return convertView;
    }
}

/*
 * Shows invite earnings page by page, followed by one extra footer row. Tapping the footer calls
 * the listener, which is expected to fetch the next page and pass it to updateData. The footer
 * exists only while the list holds at least one entry, and the two view types stop footer and data
 * rows from being recycled into each other.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.DivideRewardsEntity;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 * Invite earnings rows, with a last "load more" row that asks the listener for the next page.
 */
public class DivideRewardsAdapter extends BaseAdapter {

    private Context context;
    private List<DivideRewardsEntity.Data> list;
    private OnGetRewardListener rewardListener;

    public DivideRewardsAdapter(Context context, List<DivideRewardsEntity.Data> list) {
        this.context = context;
        // The list is kept as given and updateData appends to it, so it must be non-null and
        // modifiable.
        this.list = list;
    }

    public void setRewardListener(OnGetRewardListener listener) {
        this.rewardListener = listener;
    }

    /**
     * Appends a page to the list the adapter was built with.
     */
    public void updateData(List<DivideRewardsEntity.Data> data) {
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // There is one row more than the data, for the footer: 5 entries give 6 rows, while an
        // empty list gives 0 rows and no footer.
        return list.isEmpty() ? 0 : list.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // At the footer position the item is null.
        return position < list.size() ? list.get(position) : null;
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
        // Type 0 is a data row and type 1 is the footer, which sits at index list.size().
        return position < list.size() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 1) {
            // A recycled view for the footer is always a TextView, because getViewTypeCount keeps
            // the two types apart.
            TextView more = convertView != null ? (TextView) convertView : new TextView(context);
            more.setText(R.string.reward_load_more);
            more.setPadding(0, 24, 0, 24);
            more.setGravity(android.view.Gravity.CENTER);
            // The listener is read when the footer is clicked, so a listener set after the row was
            // drawn is still used.
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (rewardListener != null) {
                        rewardListener.onGetRewardClick();
                    }
                }
            });
            return more;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_divide_reward, parent, false);
        }
        // Positions reaching this line are below list.size(), because the footer returned above.
        DivideRewardsEntity.Data data = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_reward_name)).setText(data.getNickname());
        ((TextView) convertView.findViewById(R.id.tv_reward_time)).setText(data.getTime());
        ((TextView) convertView.findViewById(R.id.tv_reward_bonus)).setText(data.getBonus());
        return convertView;
    }

    public interface OnGetRewardListener {
        void onGetRewardClick();
    }
}

/*
 * Backs a list of feedback error options, where each row shows an entry's content text and a check
 * box set from its checked state. Rows are reused through a holder stored as the view's tag, and
 * setErrors swaps the whole list and asks the list to redraw.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.FeedBackErrorInfo;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

public class FeedBackErrorAdapter extends BaseAdapter {
    private Context context;
    /**
     * This one holder field is shared by every getView call and overwritten on each, so it is only
     * meaningful for the row currently being bound.
     */
    private ErrorItemHolder holder;
    private List<FeedBackErrorInfo> errors = new ArrayList<FeedBackErrorInfo>();

    public FeedBackErrorAdapter(Context context, List<FeedBackErrorInfo> errors) {
        this.context = context;
        // Replaces the default empty list, so the list passed in must not be null: getCount calls
        // size() on it directly.
        this.errors = errors;
    }

    public void setErrors(List<FeedBackErrorInfo> errors) {
        this.errors = errors;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return errors.size();
    }

    @Override
    public Object getItem(int position) {
        return errors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A row is inflated only when there is no recycled view. The holder is kept as the tag so
        // a reused row skips the findViewById lookups.
        if (convertView == null) {
            holder = new ErrorItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_feed_back_error, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_does);
            holder.contentView = (TextView) view.findViewById(R.id.text_content);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ErrorItemHolder) view.getTag();
        }

        FeedBackErrorInfo info = errors.get(position);

        holder.contentView.setText(info.getContent());
        // Set on every bind because a recycled row still carries the previous entry's check state.
        holder.checkBox.setChecked(info.getChecked());
        return view;
    }

    private static class ErrorItemHolder{
        TextView contentView;
        CheckBox checkBox;
    }
}

/*
 * Builds the rows under a news article from NewsDetailListInfo items whose type selects the row: 0
 * returns a ready-made view carried in the item, 1 a section title string, 2 a comment. Comment
 * rows bind a CommentInfo to holder views and wire listeners: the like icon raises the like count
 * locally and reports to the ItemClickCallback, while the row body and the reply area open
 * CommentDetailActivity with the comment, news info, review-ban value and news type. updateDing
 * and addReview patch the comment with a matching rowkey and redraw. setReviewBan and setListener
 * take effect for later clicks, since both fields are read only when a click happens.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.time.TimeUtils;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.presenter.CommentPresenter;
import com.cyralin.eastfirst.business.commentary.view.activity.CommentDetailActivity;
import com.cyralin.eastfirst.business.commentary.view.widget.CommentOneView;
import com.cyralin.eastfirst.business.commentary.view.widget.CommentSecondView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.data.model.NewsDetailListInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailAdapter extends BaseAdapter {


    private List<NewsDetailListInfo> items;
    private final Context context;
    private LayoutInflater inflater;
    private TopNewsInfo newsInfo;
    private String newsType;

    /**
     * Forwarded unchanged to the detail screen as "comment_review_ban". Stays 0 unless
     * setReviewBan is called.
     */
    private int reviewBan = 0;

    private ItemClickCallback listener;

    /**
     * Takes an Activity, so startActivity in openDetail is called from an activity context.
     */
    public NewsDetailAdapter(Activity context, List<NewsDetailListInfo> items, TopNewsInfo newsInfo, String newsType) {
        this.context = context;
        this.items = items;
        this.newsInfo = newsInfo;
        this.newsType = newsType;
        this.inflater = LayoutInflater.from(context);
    }

    public void setReviewBan(int reviewBan) {
        this.reviewBan = reviewBan;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index items directly.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Must return 0, 1 or 2: ListView requires each view type to be below getViewTypeCount,
        // which is 3.
        NewsDetailListInfo info = items.get(position);
        return info.getType();
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsDetailListInfo info = items.get(position);
        View view = convertView;
        // A type other than 0 to 2 leaves view as the convertView passed in.
        switch (info.getType()) {
            case 0:
                // Type 0 ignores convertView and returns the view stored in the item, so these
                // rows are never rebuilt from recycled views.
                view = getExtraView(info);
                break;
            case 1:
                view = getTitleView(convertView, info, parent);
                break;
            case 2:
                view = getCommentView(convertView, info, parent);
                break;
        }
        return view;
    }

    private View getExtraView(NewsDetailListInfo info) {
        View view = null;
        if (info != null) {
            Object extra = info.getExtraObj();
            if (extra instanceof View) {
                view = (View) extra;
            }
        }
        if (view == null) {
            view = new LinearLayout(context);
        }
        return view;
    }

    private View getTitleView(View convertView, NewsDetailListInfo info, ViewGroup parent) {
        View view = null;
        TitleHolder holder;
        if (convertView == null) {
            holder = new TitleHolder();

            // Inflating against the parent without attaching applies the layout's own params,
            // which a ListView row needs.
            view = inflater.inflate(R.layout.item_newsdetail_comment_title, parent, false);
            holder.titleView = (TextView) view.findViewById(R.id.tv_title);
            holder.gapView = view.findViewById(R.id.view_gap);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (TitleHolder) view.getTag();
        }

        holder.gapView.setBackgroundColor(
                AppUtils.getColor(R.color.main_red_day));
        holder.titleView.setTextColor(
                AppUtils.getColor(R.color.main_red_day));

        Object extra = info.getExtraObj();
        // When the extra is not a String, the text is left as it was, so a recycled row keeps its
        // earlier title.
        if (extra instanceof String) {
            String title = (String) extra;
            holder.titleView.setText(title);
        }

        return view;
    }

    private View getCommentView(View convertView, NewsDetailListInfo info, ViewGroup parent) {
        View view = null;
        CommentHolder holder;
        if (convertView == null) {
            holder = new CommentHolder();

            view = inflater.inflate(R.layout.item_newsdetail_comment, parent, false);
            holder.gapLine = view.findViewById(R.id.line);
            holder.layoutBg = (RelativeLayout) view.findViewById(R.id.layout_bg);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_avatar);
            holder.commentIcon = (ImageView) view.findViewById(R.id.iv_comment);
            holder.zanIcon = (ImageView) view.findViewById(R.id.iv_zan);
            holder.userName = (TextView) view.findViewById(R.id.tv_username);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.commentCount = (TextView) view.findViewById(R.id.tv_comment_number);
            holder.zanCount = (TextView) view.findViewById(R.id.tv_zan_number);
            holder.addOne = (TextView) view.findViewById(R.id.tv_add_one);
            holder.commentReply = (TextView) view.findViewById(R.id.tv_comment_reply);
            holder.commentOneView = (CommentOneView) view.findViewById(R.id.commentOneView);
            holder.commentSecondView = (CommentSecondView) view.findViewById(R.id.commentSecondView);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (CommentHolder) view.getTag();
        }

        // A type-2 item whose extra is not a CommentInfo is returned without rebinding and keeps
        // what the recycled view last showed.
        if ((info != null) && (info.getExtraObj() instanceof CommentInfo)) {
            CommentInfo comment = (CommentInfo) info.getExtraObj();
            ImageLoader.loadAvatar(context, holder.avatar,
                    comment.getUserpic(), R.drawable.image_usr_default);
            holder.userName.setText(comment.getUsername());
            holder.time.setText(TimeUtils.formatTime(comment.getCts()));
            holder.commentOneView.setCommentContent(comment);
            holder.commentOneView.setMaxLines(6);
            holder.commentOneView.setTextSize(17);
            // Zero likes shows an empty label rather than "0".
            if (comment.getDing() == 0) {
                holder.zanCount.setText("");
            } else {
                holder.zanCount.setText(comment.getDing() + "");
            }
            // With rev 3 the label reads "3条回复>". With 0 replies it reads "回复".
            if (comment.getRev() > 0) {
                holder.commentReply.setText(comment.getRev() + "条回复>");
            } else {
                holder.commentReply.setText("回复");
            }
            holder.commentCount.setText(comment.getRev() + "");

            holder.commentSecondView.setComment(comment);

            // A new CommentPresenter is built on every bind just to ask canTop. isToped is then
            // reset from that answer, overriding any earlier value, and both applyCommentStyle and
            // ZanClickListener read it.
            boolean canTop = new CommentPresenter(
                    context, newsInfo, "0",
                    null, null).canTop(comment);
            comment.setToped(!canTop);


            // Giving avatar and name a listener makes them clickable, so their taps are handled
            // here, where they do nothing.
            holder.avatar.setOnClickListener(
                    new NoOpClickListener(comment));
            holder.userName.setOnClickListener(
                    new NoOpClickListener(comment));
            holder.zanIcon.setOnClickListener(
                    new ZanClickListener(
                            comment,
                            holder.zanIcon, holder.zanCount,
                            holder.addOne));
            // Tapping the row body or the reply block opens the same comment detail screen.
            holder.layoutBg.setOnClickListener(
                    new OpenDetailClickListener(comment));
            holder.commentSecondView.setOnClickListener(
                    new OpenDetailClickListener(comment));
            holder.commentSecondView.setNickNameClickListener(new NickNameClickListener());
            holder.commentSecondView.setCommentClickListener(new CommentReplyClickListener(comment));

            // Called after all setters so both custom views render the newly bound comment.
            holder.commentOneView.refreshView();
            holder.commentSecondView.refreshView();

            // Runs last because the liked styling depends on the isToped value set above.
            applyCommentStyle(comment, holder);
        }

        return view;
    }

    /**
     * Applies fixed day-mode colours on every bind, so recycled rows carry no leftover styling.
     * Liked comments get the filled icon and red count; others get the outline icon and grey
     * count.
     */
    private void applyCommentStyle(CommentInfo comment, CommentHolder holder) {
        holder.gapLine.setBackgroundColor(
                Color.parseColor("#e3e3e3"));

        holder.layoutBg.setBackgroundResource(
                R.drawable.listview_item_backgroud);

        // Alpha is reset to fully opaque on each bind through the nineoldandroids helper, which
        // also covers older API levels.
        com.nineoldandroids.view.ViewHelper.setAlpha(holder.avatar, 1.0f);

        holder.commentIcon.setImageResource(
                R.drawable.user_comment_write_day);


        if (comment.isToped()) {
            holder.zanIcon.setImageResource(
                    R.drawable.user_comment_has_zan_day);
            holder.zanCount.setTextColor(
                    Color.parseColor("#F44B50"));
        } else {
            holder.zanIcon.setImageResource(
                    R.drawable.user_comment_zan_day);
            holder.zanCount.setTextColor(
                    Color.parseColor("#bbbbbb"));
        }

        holder.userName.setTextColor(
                Color.parseColor("#666666"));


        holder.time.setTextColor(
                Color.parseColor("#999999"));

        holder.commentReply.setTextColor(
                Color.parseColor("#999999"));
        holder.commentCount.setTextColor(Color.parseColor("#999999"));

    }

    /**
     * Updates one row's views right after a like, without waiting for a list redraw, using the
     * same liked look as applyCommentStyle.
     */
    private void showToped(CommentInfo comment, ImageView zanIcon, TextView zanCount) {
        zanIcon.setImageResource(
                R.drawable.user_comment_has_zan_day);
        zanCount.setText(comment.getDing() + "");
        zanCount.setTextColor(Color.parseColor("#F44B50"));
    }

    static class TitleHolder {
        View gapView;
        TextView titleView;
    }

    static class CommentHolder {
        View gapLine;
        RelativeLayout layoutBg;
        ImageView avatar;
        ImageView commentIcon;
        ImageView zanIcon;
        TextView userName;
        TextView time;

        TextView commentCount;
        TextView zanCount;
        TextView addOne;

        TextView commentReply;
        CommentOneView commentOneView;
        CommentSecondView commentSecondView;
    }

    /**
     * Copies the like count from the given comment onto the first listed comment with the same
     * rowkey, then stops. An empty list, a null comment or an empty rowkey returns without
     * redrawing. Otherwise the list redraws even when no row matched.
     */
    public void updateDing(CommentInfo comment) {
        if ((items == null) || (items.size() == 0)) {
            return;
        }

        if ((comment == null)
                || (TextUtils.isEmpty(comment.getRowkey()))) {
            return;
        }

        for (NewsDetailListInfo info : items) {
            if ((info == null)
                    || !(info.getExtraObj() instanceof CommentInfo)) {
                continue;
            }
            CommentInfo commentInfo = (CommentInfo) info.getExtraObj();
            if (comment.getRowkey().equals(commentInfo.getRowkey())) {
                commentInfo.setDing(comment.getDing());
                break;
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Puts the review at the front of the matching comment's replies, creating the list when it is
     * null, and raises rev by one. For example, rev 2 becomes 3 and the label becomes "3条回复>".
     * Missing input returns without redrawing.
     */
    public void addReview(String key, CommentInfo review) {
        if ((items == null) || (items.size() == 0)) {
            return;
        }

        if ((review == null)
                || (TextUtils.isEmpty(key))) {
            return;
        }

        for (NewsDetailListInfo info : items) {
            if ((info == null)
                    || !(info.getExtraObj() instanceof CommentInfo)) {
                continue;
            }
            CommentInfo commentInfo = (CommentInfo) info.getExtraObj();
            if (key.equals(commentInfo.getRowkey())) {
                List<CommentInfo> reviews = commentInfo.getReviews();
                if (reviews == null) {
                    reviews = new ArrayList<CommentInfo>();
                    reviews.add(review);
                    commentInfo.setReviews(reviews);
                } else {
                    reviews.add(0, review);
                }
                commentInfo.setRev(commentInfo.getRev() + 1);
                break;
            }
        }
        super.notifyDataSetChanged();
    }

    private class ZanClickListener implements View.OnClickListener {
        private CommentInfo comment;
        private ImageView zanIcon;
        private TextView zanCount;

        ZanClickListener(CommentInfo comment, ImageView zanIcon,
                         TextView zanCount, TextView addOne) {
            this.comment = comment;
            this.zanIcon = zanIcon;
            this.zanCount = zanCount;
        }

        /**
         * Checks run in order: an already-liked comment and a logged-out user each get a toast and
         * stop. Otherwise the count rises locally (4 becomes 5) and is shown at once, before the
         * callback, if any, is told.
         */
        public void onClick(View view) {
            if (comment.isToped()) {
                MToast.showToast(context, R.string.you_have_toped, Toast.LENGTH_SHORT);
                return;
            }

            if (!AccountManager.getInstance(context).isLogin()) {
                MToast.showToast(context, R.string.zan_after_login, Toast.LENGTH_SHORT);
                return;
            }

            comment.setDing(comment.getDing() + 1);
            comment.setToped(true);

            showToped(comment, zanIcon, zanCount);

            if (listener != null) {
                listener.onClick(view, comment);
            }
        }

    }


    private class NoOpClickListener implements View.OnClickListener {

        private CommentInfo comment;

        NoOpClickListener(CommentInfo comment) {
            this.comment = comment;
        }

        public void onClick(View view) { // - do nothing
        }
    }

    private class OpenDetailClickListener implements View.OnClickListener { // - goto CommentDetailActivity

        private CommentInfo comment;

        OpenDetailClickListener(CommentInfo comment) {
            this.comment = comment;
        }

        public void onClick(View view) {
            openDetail(comment);
        }
    }


    private class CommentReplyClickListener implements CommentSecondView.OnCommentClickListener { // - goto CommentDetailActivity

        private CommentInfo comment;

        CommentReplyClickListener(CommentInfo comment) {
            this.comment = comment;
        }

        @Override
        public void onCommentClick() {
            openDetail(comment);
        }
    }

    /**
     * Taps on a reviewer's nickname inside the reply block are accepted and ignored.
     */
    private class NickNameClickListener implements CommentSecondView.OnNickNameClickListener {
        @Override
        public void onNickNameClick(CommentInfo reviewItem) {
        }
    }


    public void setListener(ItemClickCallback listener) {
        this.listener = listener;
    }


    /**
     * Logs the click under code "93" with the comment's rowkey, then opens the detail screen. The
     * comment and news info travel as intent extras, so they must be Serializable or Parcelable.
     * The last two flags are always false from this list.
     */
    private void openDetail(CommentInfo comment) {
        ClickLogHelper.logClick("93", comment.getRowkey());
        Intent intent = new Intent(context, CommentDetailActivity.class);
        intent.putExtra("comment_data_comment", comment);
        intent.putExtra("comment_data_newsinfo", newsInfo);
        intent.putExtra("comment_review_ban", reviewBan);
        intent.putExtra("comment_news_type", newsType);
        intent.putExtra("show_comment_body", false);
        intent.putExtra("from_message_center", false);
        context.startActivity(intent);
    }

}

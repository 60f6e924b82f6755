/*
 * Backs the feedback chat list with one list of messages, oldest first, plus a side map of
 * pictures sent from this device. addMessage shows the user's own message at once, addMessages
 * merges history pages or polled messages, and getView places each row left or right and chooses
 * an image source. setFirstLoad must be called before the first history page so that page replaces
 * what the list holds, and hasMore tracks whether older pages remain.
 */
package com.cyralin.eastfirst.common.presentation.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyralin.eastfirst.common.domain.model.ChatMessage;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the feedback chat: the user's messages on the right, the desk's answers on the left.
 */
public class ChatAdapter extends FeedbackAdapter {

    /**
     * A history page shorter than this ends paging: 7 messages set hasMore to false, while 10 keep
     * it true.
     */
    private static final int PAGE_SIZE = 10;

    private Context context;
    private List<ChatMessage> messages;
    /**
     * Pictures sent from this device, shown until the history brings them back.
     */
    private Map<ChatMessage, Bitmap> localImages = new IdentityHashMap<>();
    /**
     * Set by setFirstLoad and cleared once the first prepended page has been merged.
     */
    private boolean firstLoad;
    /**
     * Starts true so that older history can be requested; addMessages updates it only for
     * prepended pages.
     */
    private boolean hasMore = true;

    public ChatAdapter(Context context, List<ChatMessage> messages) {
        this.context = context;
        // A null argument becomes a new empty list, so getCount and addMessage never meet null. A
        // list that is passed in is used directly, so changes made to it elsewhere show up here.
        this.messages = messages != null ? messages : new ArrayList<ChatMessage>();
    }

    @Override
    public List<ChatMessage> getMessages() {
        return messages;
    }

    /**
     * Shows a message the user just sent (text or picture).
     */
    public void addMessage(boolean isImage, String text, Bitmap image) {
        // A picture message gets null text, and its bitmap is kept in localImages under this exact
        // object.
        ChatMessage message = new ChatMessage("0", isImage ? null : text, null);
        if (isImage && image != null) {
            // IdentityHashMap compares keys by object identity, so the picture stays tied to this
            // message even if ChatMessage defines equals by content.
            localImages.put(message, image);
        }
        messages.add(message);
        notifyDataSetChanged();
    }

    /**
     * The next history load is the first page: it replaces what the list holds.
     */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * False once a history page came back short of a full page.
     */
    public boolean hasMore() {
        return hasMore;
    }

    /**
     * Older history goes on top (prependOlder), new messages at the end.
     */
    public void addMessages(List<ChatMessage> list, boolean prependOlder) {
        if (prependOlder) {
            // The first page clears both the list and the local pictures, because from then on the
            // history supplies the messages.
            if (firstLoad) {
                messages.clear();
                localImages.clear();
                firstLoad = false;
            }
            // A null page also counts as the end of history.
            hasMore = list != null && list.size() >= PAGE_SIZE;
            if (list != null) {
                // Inserting at index 0 puts the page, in its own order, above the messages already
                // shown.
                messages.addAll(0, list);
            }
        } else if (list != null) {
            // Unlike addMessage, this method does not call notifyDataSetChanged, so the caller
            // refreshes the view after merging.
            messages.addAll(list);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so each branch below resets the text and the image visibility rather
        // than relying on the old row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chat_message, parent, false);
        }
        ChatMessage message = messages.get(position);
        LinearLayout row = (LinearLayout) convertView.findViewById(R.id.ll_chat_item);
        TextView content = (TextView) convertView.findViewById(R.id.tv_chat_content);
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_chat_image);
        // Answers sit on the left and the user's own messages on the right.
        row.setGravity(message.isAnswer() ? Gravity.LEFT : Gravity.RIGHT);
        content.setVisibility(TextUtils.isEmpty(message.getContent()) ? View.GONE : View.VISIBLE);
        content.setText(message.getContent());
        Bitmap bitmap = localImages.get(message);
        String img = message.getImg();
        // The image source is chosen in this order: a local bitmap, then an http address loaded by
        // Glide, then any other non-empty string decoded as Base64 picture data; if none applies,
        // the image is hidden.
        image.setVisibility(View.VISIBLE);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(img) && img.startsWith("http")) {
            Glide.with(context).load(img).into(image);
        } else if (!TextUtils.isEmpty(img)) {
            // If the decoded bytes are not a picture, decodeByteArray returns null and the
            // ImageView is left empty.
            byte[] data = Base64.decode(img, Base64.DEFAULT);
            image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        } else {
            image.setVisibility(View.GONE);
        }
        return convertView;
    }
}

/*
 * Setters collect the share fields, and many of them are aliases that write the same field. The
 * fields are read only when a show method runs, so values set at any point before showing still
 * count. show builds a fresh vertical list: the channel rows, an optional copy row, the favourite
 * row when a listener is set, and a cancel row. Every row dismisses the sheet when tapped. Channel
 * rows go through shareTo, which builds the text with shareText, opens the system chooser, sets
 * this package's ShareChannel.isShared and posts the stat line.
 */
package com.cyralin.eastfirst.business.share.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.common.domain.interactor.helper.ReportHelper;
import com.cyralin.eastfirst.common.domain.interactor.helper.ShareHelper;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.fasteastnews.R;

/**
 * The share sheet: the share channels, copying the link, and (when the page offers it) the
 * favourite toggle. The platform share SDKs cannot be had, so a channel hands the text and link
 * to the system's share sheet; each channel's share is reported with the share's stat line.
 */
public class ShareDialog extends Dialog {

    /**
     * Each label becomes a row and the chooser's title. shareText compares two of these labels
     * literally, so renaming either of them makes that channel fall back to the built text.
     */
    private static final String[] CHANNELS = {"微信", "朋友圈", "QQ", "QQ空间", "微博"};

    private final String statFrom;
    private String title;
    private String subTitle;
    private String content;
    private String imageUrl;
    private String url;
    private String originalUrl;
    private String type;
    private String source;
    private String category;
    private String docId;
    private String weixinText;
    private String weiboText;
    private int style;
    private int shareType;
    /**
     * Both default to true. The favourite row also needs itemClickListener to be set.
     */
    private boolean showCopy = true;
    private boolean showExtraItems = true;
    /**
     * Read when show builds the rows, to pick the favourite row's label.
     */
    private boolean favorite;
    private ItemClickCallback itemClickListener;

    public ShareDialog(Context context, String statFrom) {
        super(context);
        this.statFrom = statFrom;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareTitle(String title) {
        setTitle(title);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setShareSubTitle(String subTitle) {
        setSubTitle(subTitle);
    }

    public void setContentTitle(String subTitle) {
        setSubTitle(subTitle);
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setShareContent(String content) {
        setContent(content);
    }

    public void setDescription(String content) {
        setContent(content);
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setShareImageUrl(String imageUrl) {
        setImageUrl(imageUrl);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareUrl(String url) {
        setUrl(url);
    }

    /** The page the shared link stands for. */
    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setPageUrl(String pageUrl) {
        setOriginalUrl(pageUrl);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setShareFrom(int style) {
        setStyle(style);
    }

    public void setFrom(String source) {
        setSource(source);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setWeixinText(String weixinText) {
        this.weixinText = weixinText;
    }

    public void setWeiboText(String weiboText) {
        this.weiboText = weiboText;
    }

    public void setShowCopy(boolean showCopy) {
        this.showCopy = showCopy;
    }

    public void setShowExtraItems(boolean showExtraItems) {
        this.showExtraItems = showExtraItems;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setEnshrined(boolean enshrined) {
        setFavorite(enshrined);
    }

    public void setItemClickListener(ItemClickCallback listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickCallback listener) {
        setItemClickListener(listener);
    }

    /** Builds the sheet from what was set (the setters after it still count). */
    public void build() {
        // The sheet is laid out when it is shown.
    }

    /**
     * Alias of build, as init is.
     */
    public void prepare() {
        build();
    }

    public void init() {
        build();
    }

    /**
     * Builds a new row list from the current fields on each call, so showing again picks up
     * changed setters. The channel argument does not change which rows appear.
     */
    public void show(int channel) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        for (final String name : CHANNELS) {
            addItem(root, View.NO_ID, name, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(name);
                }
            });
        }
        if (showCopy) {
            addItem(root, View.NO_ID, "复制链接", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyLink();
                }
            });
        }
        if (showExtraItems && itemClickListener != null) {
            // The row gets the id tv_enshrine so the listener can tell it by its view. Its label
            // follows favorite as it was set before show.
            addItem(root, R.id.tv_enshrine, favorite ? "取消收藏" : "收藏", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the listener runs, and the listener gets null
                    // as its second argument.
                    dismiss();
                    itemClickListener.onClick(v, null);
                }
            });
        }
        addItem(root, View.NO_ID, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The built list replaces any earlier content before the dialog is shown.
        setContentView(root);
        show();
    }

    public void showDialog(int channel) {
        show(channel);
    }

    public void showShare(int channel) {
        show(channel);
    }

    /**
     * Like showDialog, showShare and setShareChannel, this shows the sheet at once instead of only
     * storing a channel.
     */
    public void setChannel(int channel) {
        show(channel);
    }

    public void setShareChannel(int channel) {
        show(channel);
    }

    private void addItem(LinearLayout root, int id, String text, View.OnClickListener listener) {
        TextView item = new TextView(getContext());
        // Converts 14 dp to pixels for the screen: at density 2.0 every side gets 28 px, and the
        // cast drops any fraction.
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        item.setId(id);
        item.setText(text);
        item.setTextColor(0xFF222222);
        item.setGravity(Gravity.CENTER);
        item.setPadding(pad, pad, pad, pad);
        item.setOnClickListener(listener);
        root.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** The text of a share: the channel's own text if set, else title, summary and link. */
    String shareText(String channel) {
        // A channel's own text wins whenever it is non-null, even if it is empty.
        if ("微信".equals(channel) && weixinText != null) {
            return weixinText;
        }
        if ("微博".equals(channel) && weiboText != null) {
            return weiboText;
        }
        StringBuilder text = new StringBuilder();
        // The subtitle is used when set, else the content. Null or empty parts are skipped without
        // adding line breaks. So title T, no subtitle, content C and url U give T, C and U on
        // three lines; with no title they give C and U on two; with nothing set the result is an
        // empty string.
        for (String part : new String[]{title, subTitle != null ? subTitle : content, url}) {
            if (part != null && part.length() > 0) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }

    private void shareTo(String channel) {
        // The sheet closes before the chooser starts.
        dismiss();
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, shareText(channel));
        // The chooser is titled with the channel label. NEW_TASK lets it start from the dialog's
        // context even when that context is not an activity.
        Intent chooser = Intent.createChooser(send, channel);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
        // The flag is set and the stat line posted as soon as the chooser starts, whether or not
        // anything is then sent.
        ShareChannel.isShared = true;
        ReportHelper.postEncodedUrl(ShareHelper.buildStatInfo());
    }

    private void copyLink() {
        dismiss();
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is labelled with the title and holds only the link.
        clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
        Toast.makeText(getContext(), "链接已复制", Toast.LENGTH_SHORT).show();
    }
}

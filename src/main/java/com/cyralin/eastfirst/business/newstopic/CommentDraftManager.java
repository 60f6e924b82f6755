/*
 * Keeps comment text that a user has typed but not sent, in memory and in one shared instance,
 * keyed by the holder info's type joined directly to its topic ID. saveDraft stores the text.
 * bindDraftView writes it back into an input. unbindDraftView shows it on a comment bar and
 * remembers that bar, so removeDraft can later put the bar's hint back. createSendCallback builds
 * the callback that, after a successful send, clears the sent text and drops the draft if it still
 * matches.
 */
package com.cyralin.eastfirst.business.newstopic;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentDraftBean;
import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class CommentDraftManager {
    private static CommentDraftManager instance;
    private Context appContext;
    /**
     * Keys are type + topicID with no separator: type "A" and topic "1/x" give the key "A1/x".
     */
    private HashMap<String, NewsCommentDraftBean> drafts = new HashMap<String, NewsCommentDraftBean>();
    /** The comment bar showing each draft, so that it gets its hint back when the draft goes. */
    private HashMap<String, WeakReference<TextView>> draftBars = new HashMap<String, WeakReference<TextView>>();

    /**
     * Only the application context is kept, so the long-lived instance does not hold on to the
     * activity that first asked for it.
     */
    private CommentDraftManager(Context context) {
        super();
        this.appContext = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls get the existing instance whatever
     * context they pass.
     */
    public static CommentDraftManager getInstance(Context context) {
        if (instance == null) {
            synchronized (com.cyralin.eastfirst.common.data.local.cache.impl.DataCache.class) {
                if (instance == null) {
                    instance = new CommentDraftManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Returns "" when info is null, when its type or topic ID is null or empty, or when nothing is
     * stored under that key.
     */
    public String getDraftComment(NewsCommentHolderInfo info) {
        String comment = "";
        String type = "";
        String owningID = "";
        if (info != null) {
            type = info.getType();
            owningID = info.getTopicID();
        }

        if (type != null && !type.equals("") && owningID != null && !owningID.equals("")) {
            NewsCommentDraftBean draftBean = drafts.get(type + owningID);
            if (draftBean != null) {
                comment = draftBean.getComment();
            }
        }

        return comment;
    }

    /**
     * Nothing happens when the comment is null or empty, so emptying the input never erases an
     * earlier draft.
     */
    public void saveDraft(NewsCommentHolderInfo info, String comment) {
        String type = "";
        String owningID = "";
        if (info != null) {
            type = info.getType();
            owningID = info.getTopicID();
        }

        if (type != null && !type.equals("") && owningID != null && !owningID.equals("") && comment != null && !comment.equals("")) {
            // Drops every draft whose key begins with this type, this topic's included, so the
            // lookup below finds nothing and a fresh bean is made; afterwards this topic holds the
            // only draft among keys starting with the type.
            removeDraftsByType(type);

            NewsCommentDraftBean draftBean = drafts.get(type + owningID);
            if (draftBean == null) {
                draftBean = new NewsCommentDraftBean();
            }

            draftBean.setDraftType(type);
            draftBean.setTopicID(owningID);
            draftBean.setComment(comment);

            drafts.put(type + owningID, draftBean);
        }
    }

    /**
     * Puts the draft back into the dialog's input, with the cursor at its end.
     */
    public void bindDraftView(NewsCommentHolderInfo info, TextView view) {
        String draft = getDraftComment(info);
        // An empty draft leaves the view's current text as it is.
        if (view != null && !draft.equals("")) {
            view.setText(draft);
            if (view instanceof EditText) {
                ((EditText) view).setSelection(draft.length());
            }
        }
    }

    /**
     * Shows the draft on the comment bar in place of the hint.
     */
    public void unbindDraftView(NewsCommentHolderInfo info, TextView view) {
        // A bar is recorded only when a draft exists, which also requires a non-null info, so the
        // getType call below never runs with info null.
        String draft = getDraftComment(info);
        if (view != null && !draft.equals("")) {
            view.setText(draft);
            // Held weakly so a bar whose screen is gone can be collected; removeDraft then finds
            // null and skips resetting the hint.
            draftBars.put(info.getType() + info.getTopicID(), new WeakReference<TextView>(view));
        }
    }

    public void removeDraftsByType(String type) {
        if (type != null && !type.equals("")) {
            Set<String> entries = drafts.keySet();
            if (entries != null) {
                Iterator<String> iterator = entries.iterator();
                while (iterator.hasNext()) {
                    String keyStr = iterator.next();
                    // Prefix match on the combined key: removing type "A" also removes keys built
                    // from a type such as "AB".
                    if (keyStr != null && keyStr.startsWith(type)) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Forgets the draft and, if the bar that showed it is still alive, puts the write-a-comment
     * hint back on it.
     */
    public void removeDraft(NewsCommentHolderInfo info) {
        String type = "";
        String owningID = "";
        if (info != null) {
            type = info.getType();
            owningID = info.getTopicID();
        }

        if (type != null && !type.equals("") && owningID != null && !owningID.equals("")) {
            drafts.remove(type + owningID);
            WeakReference<TextView> bar = draftBars.remove(type + owningID);
            if (bar != null && bar.get() != null) {
                bar.get().setText(AppUtils.getString(R.string.write_news_comment_hint));
            }
        }
    }

    public boolean hasDraft(NewsCommentHolderInfo info) {
        boolean flag = false;
        String comment = getDraftComment(info);
        if (comment != null && !comment.equals("")) {
            flag = true;
        }
        return flag;
    }

    /**
     * content is the text being sent; the callback compares against it later, so input or drafts
     * changed after the send are not touched.
     */
    public CommentController.CommentCallback createSendCallback(final String content, final BaseVoiceDialog dialog, final NewsCommentHolderInfo info) {
        return new CommentController.CommentCallback() {
            @Override
            public void onCommentSubmit(Object obj) {
                Log.d("CommentDraft", "onSendCommentSuccessful" + content);
                // The work below changes views, so it is posted to the main thread.
                AppUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null  && content != null) {
                            // Text is cleared or a draft dropped only if it still equals what was
                            // sent. Anything typed since the send is kept. The text is cleared even
                            // when the dialog has closed, since its dismissal may still be on its way
                            // and would keep the sent text as a draft.
                            EditText editText = dialog.getmEtComment();
                            if (editText != null && editText.getText() != null) {
                                String text = editText.getText().toString();
                                if (text != null && text.equals(content)) {
                                    editText.setText("");
                                }
                            }
                            // While the dialog is showing, the stored draft is left alone; once it
                            // has closed, a draft equal to the sent text is removed, which also
                            // restores the bar's hint through removeDraft.
                            if (!dialog.isShowing()) {
                                String text = CommentDraftManager.this.getDraftComment(info);
                                if (text != null && text.equals(content)) {
                                    removeDraft(info);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onCommentCancel(Object obj) {
                // A failed send only logs; the input and the draft stay as they were.
                Log.d("CommentDraft", "onSendCommentFail" + content);
            }
        };
    }
}

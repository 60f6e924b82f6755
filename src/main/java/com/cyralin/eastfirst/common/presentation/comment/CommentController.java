/*
 * Keeps the comment-entry state for one screen and turns bottom-bar taps into a comment dialog.
 * One constructor wires a CommentBottomView and the other a NewsDetailImageBottomBar, and both
 * route the count, collect and share buttons to the holder view. showCommentDialog opens a plain
 * CommentDialog, or a CommentSynchronyDialog when setSynchronyState turned synchronous on. It
 * binds the dialog's input to the draft manager and, on confirm, hands the text to
 * holderView.doReviewArticle. On dismiss the typed text is saved as a draft, or the draft is
 * dropped and the bar hint restored; restoreWritePostText does the same bar update from stored
 * drafts.
 */
package com.cyralin.eastfirst.common.presentation.comment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cyralin.common.utils.log.Logger;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.business.newsdetail.view.widget.NewsDetailImageBottomBar;
import com.cyralin.eastfirst.business.newstopic.CommentDraftManager;
import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.commentary.view.widget.CommentBottomView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.dialog.BaseVoiceDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.CommentDialog;
import com.cyralin.eastfirst.common.view.widget.dialog.CommentSynchronyDialog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.List;

/**
 *
 * 维护所有关于评论的寄存 在Activity中
 */

public class CommentController {
    private long lastClickTime = 0;
    private Context context;
    private CommentDialogHolderView holderView;
    private CommentBottomView bottomView;
    /**
     * Chooses the dialog type in openDialog; it changes only through setSynchronyState.
     */
    private boolean synchronous;
    /**
     * Any positive count makes the synchrony dialog open with its sync checkbox disabled.
     */
    private int syncCount;
    private NewsDetailImageBottomBar detailBottomView;
    private boolean reviewing;
    Object payload;
    private String newsType;
    /**
     * When true, openDialog prefixes the hint with the reply target's username and blocks replies
     * to the user's own post, so replyTarget must then be non-null.
     */
    private boolean isReply = false;
    private List<CommentAtInfo> atInfos;
    private CommentAtInfo replyTarget;

    /**
     * For list-style screens; detailBottomView stays null, so only bottomView is touched by the
     * draft and hint logic.
     */
    public CommentController(Context context, CommentDialogHolderView holderView, CommentBottomView bottomView) {
        this.context = context;
        this.holderView = holderView;
        this.bottomView = bottomView;
        bindBottomView();
    }

    /**
     * For the image-detail screen; bottomView stays null here.
     */
    public CommentController(Context context, CommentDialogHolderView holderView, NewsDetailImageBottomBar detailBottomView) {
        this.context = context;
        this.holderView = holderView;
        this.detailBottomView = detailBottomView;
        bindDetailView();
    }

    /**
     * Does nothing when bottomView is null; calling it again replaces the listeners with equal
     * ones.
     */
    public void bindBottomView() {
        if (bottomView != null) {
            bottomView.setOnClickListener(openCommentListener);
            bottomView.setOnButtonClickListener(new CommentBottomView.OnButtonClickListener() {
                @Override
                public void onCommentCountClick() {
                    if (holderView != null) {
                        holderView.onCommentCountClick();
                    }
                }

                @Override
                public void onCollectClick() {
                    if (holderView != null) {
                        holderView.onCollectClick();
                    }
                }

                @Override
                public void onShareClick() {
                    if (holderView != null) {
                        holderView.onShareClick();
                    }
                }
            });
            // Passes the bar's write-post TextView to the draft manager, keyed by this holder's
            // comment info.
            if (holderView != null) {
                CommentDraftManager.getInstance(context).unbindDraftView(holderView.getNewsCommentHolderInfo(), bottomView.getmTvWritePost());
            }
        }
    }

    /**
     * Must be called before showCommentDialog for a reply, since openDialog reads replyTarget's
     * username and user id whenever isReply is true.
     */
    public void setReplyInfo(String newsType, boolean isReply, List<CommentAtInfo> atInfos,CommentAtInfo replyTarget) {
        this.newsType = newsType;
        this.isReply = isReply;
        this.atInfos = atInfos;
        this.replyTarget=replyTarget;
    }

    /**
     * Holds the selection from the last confirmed synchrony dialog; it stays 0 until one is
     * confirmed, and the plain dialog never changes it.
     */
    public int getSyncSelected() {
        return syncSelected;
    }

    /**
     * 绑定底部栏的视图对象并设置监听
     */
    public void bindDetailView() {
        if (detailBottomView != null) {
            detailBottomView.setCommentListener(new NewsDetailImageBottomBar.CommentListener() {
                @Override
                public void onWriteComment() {
                    // Unlike the bar-wide click listener, this path leaves isReply as it was, so a
                    // pending reply setup still applies.
                    reviewing = false;
                    showCommentDialog();
                }
            });
            detailBottomView.setOnButtomCommentClickListener(new CommentBottomView.OnButtonClickListener() {
                @Override
                public void onCommentCountClick() {
                    if (holderView != null) {
                        holderView.onCommentCountClick();
                    }
                }

                @Override
                public void onCollectClick() {
                    if (holderView != null) {
                        holderView.onCollectClick();
                    }
                }

                @Override
                public void onShareClick() {
                    if (holderView != null) {
                        holderView.onShareClick();
                    }
                }
            });
            if (holderView != null) {
                CommentDraftManager.getInstance(context).unbindDraftView(holderView.getNewsCommentHolderInfo(), detailBottomView.getmTvWritePost());
            }
        }
    }

    /**
     * Bar-wide click: clears isReply first, so it always opens a top-level comment.
     */
    private View.OnClickListener openCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reviewing = false;
            isReply=false;
            showCommentDialog();
        }
    };


    /**
     * The dialog opened last; dismissDialog, hideSoftInput and the dismiss listener all read it,
     * so it must point at whichever dialog is showing.
     */
    private BaseVoiceDialog dialog;

    /**
     * Opens nothing without a holder view or when onReviewArticleClick returns false; otherwise
     * openDialog assigns dialog before the keyboard is forced visible on its window.
     */
    public void showCommentDialog() {
        if (holderView != null) {
            if (holderView.onReviewArticleClick()) {
                openDialog();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }

    /**
     * Builds and shows the dialog, then binds its input to the draft manager and installs the
     * dismiss listener that keeps drafts and the bar hint in step.
     */
    private void openDialog() {
        if (!synchronous) {
            dialog = new CommentDialog(context, R.style.comment_dialog);
            if(isReply){
                dialog.setEditTextHint("回复"+replyTarget.getUsername()+":");
            }
            dialog.setOnClickListener(new CommentDialog.OnClickListenerInterface() {
                @Override
                public void doConfirm(String content) {
                    // checkBeforeSendComment gates the whole send; when it fails, the dialog stays
                    // open with its text.
                    if (holderView != null && holderView.checkBeforeSendComment()) {
                        // Built before the reply check, so a callback exists even when the
                        // self-reply toast stops the send.
                        CommentCallback commentCallback = CommentDraftManager.getInstance(context).createSendCallback(content, dialog, holderView.getNewsCommentHolderInfo());
                        if (isReply) {
                            String uid = AccountManager.getInstance(context).getUserId();
                            // Sends when no user is logged in (empty id) or the id differs from
                            // the target's; for example uid "42" replying to target "42" only
                            // shows the toast. The dialog is dismissed either way.
                            if (TextUtils.isEmpty(uid) || (!TextUtils.isEmpty(uid) && !uid.equals(replyTarget.getUserid()))) {
                                holderView.doReviewArticle(content, newsType, isReply, atInfos,replyTarget, commentCallback);
                            } else {
                                AppUtils.showToast("无法对自己的跟帖进行回复哦");
                            }
                        } else {
                            holderView.doReviewArticle(content, newsType, isReply, atInfos,replyTarget, commentCallback);
                        }
                        dialog.dismiss();
                    }
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // This local shadows the dialog field until the assignment below.
            CommentSynchronyDialog dialog = new CommentSynchronyDialog(context, R.style.comment_dialog);
            if (syncCount > 0) {
                dialog.setSyncCheckBoxEnable(false);
            }
            if(isReply){
                dialog.setEditTextHint("回复"+replyTarget.getUsername()+":");
            }
            dialog.setOnClickListener(new CommentSynchronyDialog.OnClickListenerInterface() {
                @Override
                public void doConfirm(String content, int selected) {
                    if (holderView != null && holderView.checkBeforeSendComment()) {
                        // CommentController.this.dialog is already this dialog, because it is
                        // assigned before show() and a confirm can only follow show().
                        CommentCallback commentCallback = CommentDraftManager.getInstance(context).createSendCallback(content, CommentController.this.dialog, holderView.getNewsCommentHolderInfo());
                        // Recorded before the reply check, so it updates even when the self-reply
                        // toast blocks the send.
                        syncSelected = selected;
                        if (isReply) {
                            String uid = AccountManager.getInstance(context).getUserId();
                            if (TextUtils.isEmpty(uid) || (!TextUtils.isEmpty(uid) && !uid.equals(replyTarget.getUserid()))) {
                                holderView.doReviewArticle(content, newsType, isReply, atInfos,replyTarget, commentCallback);
                            } else {
                                AppUtils.showToast("无法对自己的跟帖进行回复哦");
                            }
                        }else {
                            holderView.doReviewArticle(content, newsType, isReply, atInfos,replyTarget, commentCallback);
                        }
                        dialog.dismiss();
                    }
                }

                @Override
                public void doCancel() {
                    dialog.dismiss();
                }
            });
            // Assigned before show so that the field, which the code after this branch reads,
            // points at the new dialog.
            this.dialog = dialog;
            dialog.show();
        }
        if (holderView != null) {
            // Here dialog is the field, set by either branch.
            CommentDraftManager.getInstance(context).bindDraftView(holderView.getNewsCommentHolderInfo(), dialog.getmEtComment());
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Reads the field rather than the callback argument; nothing happens when the
                // field is null.
                if (CommentController.this.dialog != null) {
                    EditText editText = CommentController.this.dialog.getmEtComment();
                    boolean hasContent = false;
                    if (editText != null && editText.getText() != null) {
                        String content = editText.getText().toString();
                        // Text is trimmed first: "  hi " is saved as "hi", while whitespace-only
                        // input counts as empty.
                        if (content != null && (content = content.trim()).length() > 0) {
                            if (holderView != null) {
                                CommentDraftManager.getInstance(context).saveDraft(holderView.getNewsCommentHolderInfo(), content);
                            }
                            if (bottomView != null) {
                                TextView textView = bottomView.getmTvWritePost();
                                CommentDraftManager.getInstance(context).unbindDraftView(holderView.getNewsCommentHolderInfo(), textView);
                                // hasContent turns true only when at least one bar exists, which
                                // decides whether the draft survives the block below.
                                hasContent = true;
                            }
                            if (detailBottomView != null) {
                                TextView textView = detailBottomView.getmTvWritePost();
                                CommentDraftManager.getInstance(context).unbindDraftView(holderView.getNewsCommentHolderInfo(), textView);
                                hasContent = true;
                            }
                        }
                    }
                    // Empty or missing input removes the stored draft and puts the default hint
                    // back on each present bar.
                    if (!hasContent) {
                        CommentDraftManager.getInstance(context).removeDraft(holderView.getNewsCommentHolderInfo());
                        if (bottomView != null) {
                            bottomView.getmTvWritePost().setText(AppUtils.getString(R.string.write_news_comment_hint));
                        }
                        if (detailBottomView != null) {
                            detailBottomView.getmTvWritePost().setText(AppUtils.getString(R.string.write_news_comment_hint));
                        }
                    }
                }
            }
        });
    }

    private int syncSelected=0;


    public void onPause() {
    }

    /**
     * Clears the field after dismissing, so later hideSoftInput calls treat no dialog as open.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        reviewing = false;
        payload = null;
    }

    /**
     * 隐藏输入框
     */
    public void hideSoftInput() {
        // Skips hiding while a dialog is visible; context must be an Activity because of the cast.
        if (dialog == null || !dialog.isShowing()) {
            ScreenUtils.hideSoftInput((Activity) context);
        }
    }

    public interface CommentHost {
    }

    CommentHost host;

    public void setHost(CommentHost host) {
        this.host = host;
    }

    /**
     * Takes effect on the next openDialog; a dialog already open keeps its type.
     */
    public void setSynchronyState(boolean synchronous, int syncCount) {
        this.synchronous = synchronous;
        this.syncCount = syncCount;
    }

    /**
     * 根据草稿数据刷新底部栏的提示文字
     */
    public void restoreWritePostText() {
        // Without a holder view nothing is refreshed.
        if (holderView != null) {
            boolean hasDraft = CommentDraftManager.getInstance(context).hasDraft(holderView.getNewsCommentHolderInfo());
            // With no draft, each present bar gets the default write hint; with a draft, the bar's
            // TextView goes to unbindDraftView instead.
            if (!hasDraft) {
                if (bottomView != null) {
                    TextView textView = bottomView.getmTvWritePost();
                    Logger.log("common onResume1");
                    String writePostHint = AppUtils.getString(R.string.write_news_comment_hint);
                    Logger.log("common onResume1" + writePostHint);
                    textView.setText(writePostHint);
                }
                if (detailBottomView != null) {
                    TextView textView = detailBottomView.getmTvWritePost();
                    Logger.log("common onResume1");
                    String writePostHint = AppUtils.getString(R.string.write_news_comment_hint);
                    Logger.log("common onResume1" + writePostHint);
                    textView.setText(writePostHint);
                }
            } else {
                if (bottomView != null) {
                    CommentDraftManager.getInstance(context).unbindDraftView(holderView.getNewsCommentHolderInfo(), bottomView.getmTvWritePost());
                }
                if (detailBottomView != null) {
                    CommentDraftManager.getInstance(context).unbindDraftView(holderView.getNewsCommentHolderInfo(), detailBottomView.getmTvWritePost());
                }
            }
        }
    }

    /**
     * Clears the same flags as dismissDialog but leaves any dialog open.
     */
    public void resetState() {
        this.reviewing = false;
        this.payload = null;
    }

    /**
     * Produced by CommentDraftManager.createSendCallback and passed to doReviewArticle; both
     * methods receive the payload object.
     */
    public interface CommentCallback {
        void onCommentSubmit(Object payload);

        void onCommentCancel(Object payload);
    }

}

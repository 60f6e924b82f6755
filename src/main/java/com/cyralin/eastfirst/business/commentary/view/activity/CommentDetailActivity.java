/*
 * Shows one comment with its replies and lets the signed-in user reply to it. onCreate builds the
 * row list from the intent extras. It then wires a NewsDetailAdapter, a CommentListPresenter whose
 * callback is replyCallback, and a CommentController on the bottom bar. The controller calls back
 * into this screen through CommentDialogHolderView to check the ban and the login and to send the
 * text. A sent reply returns through replyCallback and is inserted into the list.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.cyralin.eastfirst.business.commentary.bean.CommentAtInfo;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.commentary.view.widget.CommentBottomView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.data.model.NewsDetailListInfo;
import com.cyralin.eastfirst.business.newstopic.bean.NewsCommentHolderInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.interactor.helper.ReportHelper;
import com.cyralin.eastfirst.common.presentation.adapter.NewsDetailAdapter;
import com.cyralin.eastfirst.common.presentation.comment.CommentController;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.CommentDialogHolderView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One comment with its replies; the bar below writes a reply to it. Opened with the comment
 * ("comment_data_comment"), its news ("comment_data_newsinfo"), the ban state and the comment type.
 */
public class CommentDetailActivity extends BaseActivity implements CommentDialogHolderView {

    private CommentInfo comment;
    private TopNewsInfo newsInfo;
    /**
     * Any value above 0 blocks writing in onReviewArticleClick; it is read from the intent with a
     * default of 0.
     */
    private int reviewBan;
    private String newsType;
    /**
     * Row 0 is the comment, row 1 is the header, and replies start at row 2.
     */
    private final List<NewsDetailListInfo> items = new ArrayList<>();
    private NewsDetailAdapter adapter;
    private CommentListPresenter presenter;
    private CommentController commentController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_detail);
        // The comment extra is required, because its rowkey, user and replies are read below
        // without a null check.
        comment = (CommentInfo) getIntent().getSerializableExtra("comment_data_comment");
        newsInfo = (TopNewsInfo) getIntent().getSerializableExtra("comment_data_newsinfo");
        reviewBan = getIntent().getIntExtra("comment_review_ban", 0);
        newsType = getIntent().getStringExtra("comment_news_type");

        // Type 2 rows carry a CommentInfo; the type 1 row carries a header text.
        items.add(new NewsDetailListInfo(2, comment));
        items.add(new NewsDetailListInfo(1, "全部回复"));
        if (comment.getReviews() != null) {
            for (CommentInfo reply : comment.getReviews()) {
                items.add(new NewsDetailListInfo(2, reply));
            }
        }
        adapter = new NewsDetailAdapter(this, items, newsInfo, newsType);
        adapter.setReviewBan(reviewBan);
        // The adapter's click callback casts its data to CommentInfo and posts that comment's
        // rowkey and the account id to the comment like url.
        adapter.setListener(new ItemClickCallback() {
            @Override
            public void onClick(View view, Object data) {
                Map<String, String> params = new HashMap<>();
                params.put("rowkey", ((CommentInfo) data).getRowkey());
                params.put("accid", AccountManager.getInstance(CommentDetailActivity.this).getAccid());
                ReportHelper.postRequest(ApiUrls.commentDingUrl, params);
            }
        });
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The presenter reports sent replies to replyCallback rather than to the activity.
        presenter = new CommentListPresenter(this, replyCallback, newsInfo, null, newsType);
        CommentBottomView bottomView = (CommentBottomView) findViewById(R.id.fab);
        commentController = new CommentController(this, this, bottomView);
        // The reply target is the comment's author, handed to the controller together with the
        // comment type.
        CommentAtInfo target = new CommentAtInfo();
        target.setUserid(comment.getUserid());
        target.setUsername(comment.getUsername());
        commentController.setReplyInfo(newsType, true, null, target);
    }

    @Override
    protected void onResume() {
        super.onResume();
        commentController.restoreWritePostText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        commentController.dismissDialog();
    }

    /** A reply that was sent goes under the comment and into the list. */
    private final CommentViewCallback replyCallback = new CommentViewCallback() {
        @Override
        public void onCommentSent(ReviewInfo reviewInfo) {
            // addReview gets the comment's rowkey and the new reply. The row then goes in at index
            // 2, directly under the header, so the newest reply is listed first, and one
            // notifyDataSetChanged covers both changes.
            adapter.addReview(comment.getRowkey(), reviewInfo.getComment());
            items.add(2, new NewsDetailListInfo(2, reviewInfo.getComment()));
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void doReviewArticle(String content, String newsType, boolean isReply, List<CommentAtInfo> atInfos,
                                CommentAtInfo replyTarget, CommentController.CommentCallback callback) {
        // Every send answers this screen's comment, whatever replyTarget and atInfos hold. The
        // three-argument submit lets the controller's callback hear the outcome.
        presenter.submit(comment, content, callback);
    }

    @Override
    public String getCommentNewsType() {
        return newsType;
    }

    @Override
    public boolean onReviewArticleClick() {
        if (reviewBan > 0) {
            MToast.showToast(this, R.string.article_cant_review, Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    @Override
    public boolean checkBeforeSendComment() {
        // A signed-out user is sent to login, and the send is refused by returning false.
        if (!AccountManager.getInstance(this).isLogin()) {
            AppUtils.startLogin(this);
            return false;
        }
        return true;
    }

    @Override
    public NewsCommentHolderInfo getNewsCommentHolderInfo() {
        NewsCommentHolderInfo info = new NewsCommentHolderInfo();
        // Keyed by the comment's rowkey with a reply type, so the holder info describes this
        // comment rather than the news.
        info.setTopicID(comment.getRowkey());
        info.setType("COMMENT_REPLY_TYPE");
        return info;
    }
}

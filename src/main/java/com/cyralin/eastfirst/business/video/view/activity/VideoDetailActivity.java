/*
 * Builds the video detail screen from the intent extras and drives it through
 * VideoDetailPresenterImpl, which calls back into this activity to show related videos, favourite
 * state and share data. bind is the single path for showing a video: it records the item, hands it
 * to the presenter, plays it, clears and reloads the related list and the comments, and reports
 * the click. Picking a related video that is not an ad calls bind again with restart forced on.
 * The shared player from VideoPlayerManager is moved into this screen's container and released in
 * onDestroy. Comments come from a fresh CommentListPresenter for each bound video and are shown as
 * plain text lines.
 */
package com.cyralin.eastfirst.business.video.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.commentary.bean.CommentInfo;
import com.cyralin.eastfirst.business.commentary.bean.ReviewInfo;
import com.cyralin.eastfirst.business.commentary.presenter.CommentListPresenter;
import com.cyralin.eastfirst.business.commentary.view.CommentViewCallback;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.NewsDetailView;
import com.cyralin.eastfirst.business.share.view.dialog.ShareChannel;
import com.cyralin.eastfirst.business.share.view.dialog.ShareDialog;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.presentation.detail.VideoDetailContract;
import com.cyralin.eastfirst.business.video.presentation.detail.presenter.VideoDetailPresenterImpl;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.fragemnt.NewsFragmentCallback;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A video's detail screen: plays it in the shared player, lists related videos (a tap plays that
 * one here, an ad opens its page), favourites it, shares it, and shows and takes comments.
 * Extras: "topNewsInfo" (the video), "index", "type" (channel), "from", "restart" (start over
 * even when the shared player already plays this video) and "show_comment_dialog" (open the
 * comment box).
 */
public class VideoDetailActivity extends BaseActivity implements VideoDetailContract.VideoDetailView,
        NewsDetailView, CommentViewCallback, NewsFragmentCallback {

    /**
     * One Gson instance, reused to copy between NewsEntity and TopNewsInfo by field name.
     */
    private final Gson gson = new Gson();
    private VideoDetailPresenterImpl presenter;
    private CommentListPresenter commentPresenter;
    private TopNewsInfo topNewsInfo;
    private String index;
    private String channel;
    private String from;
    /**
     * When false, play leaves an ongoing playback of the same url running instead of starting
     * over; it is set to true once a related video is picked and is never reset.
     */
    private boolean restart;

    private FrameLayout videoContainer;
    private TextView titleView;
    private TextView favoriteView;
    private LinearLayout commentInputLayout;
    private EditText commentEdit;
    /**
     * Kept index-aligned with relevantAdapter's titles, so a tapped row's position picks the
     * matching entity.
     */
    private final List<NewsEntity> relevantVideos = new ArrayList<>();
    private ArrayAdapter<String> relevantAdapter;
    /**
     * Backing list of commentAdapter; changes to it show only after notifyDataSetChanged.
     */
    private final List<String> comments = new ArrayList<>();
    private ArrayAdapter<String> commentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);
        Bundle extras = getIntent().getExtras();
        // getExtras is null for an intent with no extras, and these reads require it to be
        // present; topNewsInfo must be set because bind reads it.
        topNewsInfo = (TopNewsInfo) extras.getSerializable("topNewsInfo");
        index = extras.getString("index");
        channel = extras.getString("type");
        from = extras.getString("from");
        restart = extras.getBoolean("restart");

        videoContainer = (FrameLayout) findViewById(R.id.layout_video_container);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        favoriteView = (TextView) findViewById(R.id.tv_favorite);
        commentInputLayout = (LinearLayout) findViewById(R.id.layout_comment_input);
        commentEdit = (EditText) findViewById(R.id.et_comment);
        ListView relevantList = (ListView) findViewById(R.id.lv_relevant);
        relevantAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        relevantList.setAdapter(relevantAdapter);
        relevantList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewsEntity picked = relevantVideos.get(position);
                TopNewsInfo info = gson.fromJson(gson.toJsonTree(picked), TopNewsInfo.class);
                if ("1".equals(picked.getIsadv())) {
                    // An ad opens its own page; its click is reported as the feed's ad rows do.
                    AdEntityChecker.handleAdClick(picked, null, VideoDetailActivity.this, view, true, "videodetail", null);
                    NewsNavigator.openAdVideoDetail(VideoDetailActivity.this, info, false, position + "", channel, from,
                            false, picked);
                    return;
                }
                // Forces a fresh start even if the player's current url matches, then rebinds the
                // whole screen to the picked video.
                restart = true;
                bind(info);
            }
        });
        ListView commentList = (ListView) findViewById(R.id.lv_comment);
        commentAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, comments);
        commentList.setAdapter(commentAdapter);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // presenter is assigned later in onCreate, but these listeners can fire only after
                // onCreate returns, so it is set by then.
                presenter.toggleFavorite();
            }
        });
        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.share();
            }
        });
        findViewById(R.id.tv_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentInputLayout.setVisibility(View.VISIBLE);
                presenter.reportCommentPanel();
            }
        });
        findViewById(R.id.btn_comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // Blank or whitespace-only text is ignored; the box clears and hides only
                    // after a submission.
                    presenter.submitComment(null, content);
                    commentEdit.setText("");
                    commentInputLayout.setVisibility(View.GONE);
                }
            }
        });

        // Created after every view and adapter exists, because the bind call that follows uses
        // both the presenter and the adapters.
        presenter = new VideoDetailPresenterImpl(this, this, this, this);
        presenter.onCreate();
        bind(topNewsInfo);
        // Read from the same extras; the box is opened only here and by the comment button, and is
        // hidden again after a send.
        if (extras.getBoolean("show_comment_dialog")) {
            commentInputLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bind(TopNewsInfo news) {
        topNewsInfo = news;
        presenter.bindNews(news);
        titleView.setText(news.getTopic());
        play(gson.fromJson(gson.toJsonTree(news), NewsEntity.class));
        // The entity list and the adapter are cleared together, so positions stay aligned until
        // showRelevantVideos fills both.
        relevantVideos.clear();
        relevantAdapter.clear();
        presenter.loadRelevantVideos(news.getUrl(), news.getType());
        comments.clear();
        commentAdapter.notifyDataSetChanged();
        // A new comment presenter is made for each bound video; the earlier one is replaced
        // without any call on it.
        commentPresenter = new CommentListPresenter(this, this, news, index, channel);
        commentPresenter.load();
        // Every bind, including one from a related-video tap, reports a click for the url now
        // shown.
        presenter.reportClick("", news.getUrl(), "", from);
    }

    private void play(NewsEntity entity) {
        IjkVideoView player = VideoPlayerManager.getInstance(this).getPlayerView();
        NewsEntity playing = player.getNewsEntity();
        // same is true only when restart is false, the player is playing, and its current entity
        // has the same url. For example, opening a video that is already playing in the list keeps
        // it running, because startPlay is skipped and playback is not sent back to the start.
        boolean same = !restart && playing != null && player.isPlaying()
                && TextUtils.equals(playing.getUrl(), entity.getUrl());
        // The player is moved here in every case so it shows on this screen, since a view can have
        // only one parent.
        ViewGroup parent = (ViewGroup) player.getParent();
        if (parent != null) {
            parent.removeView(player);
        }
        videoContainer.addView(player);
        // Ties the player to this activity whether or not playback restarts.
        player.setLocalActivityContext(this);
        if (!same) {
            player.startPlay(entity, index, from, "detail", channel);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        // Runs after the presenter's onDestroy, so the presenter has finished before the shared
        // player is released.
        VideoPlayerManager.getInstance(this).release();
    }

    @Override
    protected void onNotifyMessage(NotifyMsgEntity msgEntity) {
        // Notifications are passed on unchanged for the presenter to handle.
        presenter.handleNotify(msgEntity);
    }

    @Override
    public void showRelevantVideos(List<NewsEntity> videoList) {
        relevantVideos.clear();
        // Replaces the whole list; each title added below gets the same index as its entity in
        // relevantVideos.
        relevantVideos.addAll(videoList);
        relevantAdapter.clear();
        for (NewsEntity video : videoList) {
            relevantAdapter.add(video.getTopic());
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showFavorited() {
        favoriteView.setText(R.string.video_detail_favorited);
        // The selected state is kept in step with the favourited text.
        favoriteView.setSelected(true);
    }

    @Override
    public void showUnfavorited() {
        favoriteView.setText(R.string.video_detail_favorite);
        favoriteView.setSelected(false);
    }

    @Override
    public void onFirstPageLoaded(ReviewInfo reviewInfo) {
        comments.clear();
        if (reviewInfo != null) {
            // Hot comments come first, then the regular page, each reduced to its text; a null
            // reviewInfo leaves the list empty.
            addComments(reviewInfo.getHotsdata());
            addComments(reviewInfo.getData());
        }
        commentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCommentSent(ReviewInfo reviewInfo) {
        if (reviewInfo != null && reviewInfo.getComment() != null) {
            // A sent comment is inserted at the top, ahead of the hot comments.
            comments.add(0, reviewInfo.getComment().getContent());
            commentAdapter.notifyDataSetChanged();
        }
    }

    private void addComments(List<CommentInfo> list) {
        if (list != null) {
            for (CommentInfo comment : list) {
                comments.add(comment.getContent());
            }
        }
    }

    @Override
    public void onShare(String title, String url, String description, String imageUrl, String subtitle,
                        String weixinText, String weiboText) {
        // The description is used as both subtitle and content, the share url is set after
        // prepare, and the page url is the bound video's url rather than the share url.
        ShareDialog shareDialog = new ShareDialog(this, "5");
        shareDialog.setShareTitle(title);
        shareDialog.setShareSubTitle(description);
        shareDialog.setShareContent(description);
        shareDialog.setShareImageUrl(imageUrl);
        shareDialog.prepare();
        shareDialog.setShareUrl(url);
        shareDialog.setPageUrl(topNewsInfo.getUrl());
        shareDialog.showShare(ShareChannel.DEFAULT);
    }
}

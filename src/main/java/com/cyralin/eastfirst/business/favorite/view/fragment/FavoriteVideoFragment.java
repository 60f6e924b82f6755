/*
 * Shows the user's favorite videos in a pull-to-refresh list and plays one inline by moving the
 * single player view from VideoPlayerManager into the tapped row's container. Loading goes through
 * FavoritePresenter.loadFavorites(KIND_VIDEO) and returns in showVideoFavorites or onLoadFailed,
 * which both stop the refresh, release the player and update the empty state. playingPosition,
 * pauseOnPause and restoreOrientation are shared by playVideo, onPause and onConfigurationChanged.
 * Together they decide whether leaving the page keeps playback and whether a return to portrait
 * puts the player back into its row. NotifyObservable codes either redraw the rows or pause
 * playback behind a confirmation dialog.
 */
package com.cyralin.eastfirst.business.favorite.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyralin.common.utils.network.NetworkUtils;
import com.cyralin.eastfirst.business.favorite.FavoriteContract;
import com.cyralin.eastfirst.business.favorite.presenter.FavoritePresenter;
import com.cyralin.eastfirst.business.favorite.view.adapter.FavoriteAdapter;
import com.cyralin.eastfirst.business.video.data.source.player.VideoReporter;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.callback.VideoPlayCallback;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.FavoritesItem;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.eastfirst.utils.ResourceUtils;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Lists the user's favorited videos and plays them inline using one player view that is moved
 * between rows. It observes NotifyObservable so list and player state can follow app-wide messages.
 */
public class FavoriteVideoFragment extends Fragment implements FavoriteContract.FavoriteView, Observer {
    /**
     * Cached across onCreateView calls, so inflation, presenter creation, observer registration
     * and the first load happen once per fragment instance.
     */
    private View rootView;

    private Activity activity;
    private TextView emptyText;
    private XListView listView;
    private IjkVideoView videoPlayerView;
    /**
     * Never reassigned; showVideoFavorites clears and refills this same list in place.
     */
    private List<NewsEntity> newsList = new ArrayList<>();
    private FavoritePresenter presenter;
    private FavoriteAdapter adapter;

    /**
     * Index into newsList of the row that last received the player, or -1 before any play;
     * releasing the player does not reset it.
     */
    private int playingPosition = -1;
    private CommonHintDialog mobileDialog;
    /**
     * pauseOnPause set to false makes the next qualifying onPause skip the teardown and flip it
     * back to true. restoreOrientation records whether onPause found the screen already in
     * portrait, which onConfigurationChanged uses to decide whether to reattach the player.
     */
    private boolean pauseOnPause = true, restoreOrientation = true;

    public static FavoriteVideoFragment newInstance() {
        return new FavoriteVideoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the view; later calls reuse rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_favorite_video, container, false);
            activity = getActivity();
            presenter = new FavoritePresenter(this);
            // The player view is shared, not created here, so every attach first removes it from
            // whatever parent currently holds it.
            videoPlayerView = VideoPlayerManager.getInstance(activity).getPlayerView();
            // Registered here and removed only in onDestroy, so updates keep arriving while the
            // view is detached.
            NotifyObservable.getInstance().addObserver(this);
            initViews(rootView);
            loadData();
        } else {
            // A view that still has a parent cannot be added to another one, so the cached
            // rootView is detached before it is returned again.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotifyObservable.getInstance().deleteObserver(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Code 164 is posted every time the fragment becomes visible to the user.
            NotifyObservable.getInstance().postCode(164);
        }
    }

    private void initViews(View rootView) {
        emptyText = (TextView) rootView.findViewById(R.id.tv_msg);
        listView = (XListView) rootView.findViewById(R.id.listView);
        // Pull-to-refresh is enabled only for a logged-in user, matching the branch loadData
        // takes.
        if (AccountManager.getInstance(activity).isLogin()) {
            listView.setPullRefreshEnable(true);
        } else {
            listView.setPullRefreshEnable(false);
        }

        // There is no paging, so onLoadMore is left empty and load-more is switched off.
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新
                presenter.loadFavorites(FavoritePresenter.KIND_VIDEO);
            }

            @Override
            public void onLoadMore() {
                // 加载更多
            }
        });

        adapter = new FavoriteAdapter(activity, newsList, listView, videoPlayerView);
        adapter.setOnItemClickListener(new FavoriteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, FavoriteAdapter.ViewHolder holder) {
                playVideo(position, holder);
            }
        });
        adapter.setAdapterCallback(new FavoriteAdapter.AdapterCallback() {
            @Override
            public void onLeavePage() {
                // keep the player running through the next onPause
                pauseOnPause = false;
            }
        });
        listView.setAdapter(adapter);
    }

    private void updateEmptyState() {
        // This only switches to the empty state; a non-empty list leaves both views' visibility as
        // it was.
        if (newsList == null || newsList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        if (AccountManager.getInstance(activity).isLogin()) {
            // Posted 100 ms later so autoRefresh runs after onCreateView returns. Through
            // onRefresh it ends in the same loadFavorites(KIND_VIDEO) call as the logged-out branch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.autoRefresh();
                }
            }, 100);
        } else {
            // When logged out, loading starts at once without showing the refresh header.
            presenter.loadFavorites(FavoritePresenter.KIND_VIDEO);
        }
    }

    private void playVideo(final int position, final FavoriteAdapter.ViewHolder holder) {
        // The manager decides whether playback may start; onPlay does the attach and play, while
        // onCancel does nothing, so the row stays without a player.
        VideoPlayerManager.getInstance(activity).requestPlay(activity, new VideoPlayCallback() {
            @Override
            public void onPlay() {
                playingPosition = position;
                // Clears the row that held the player before, so the single view can be added to
                // the new row.
                ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                final FrameLayout container = holder.videoContainer;
                container.removeAllViews();
                container.addView(videoPlayerView);

                // The player is already attached when this check runs, so an empty list leaves it
                // in the row but not playing.
                if (newsList == null || newsList.size() == 0) {
                    return;
                }
                NewsEntity news = newsList.get(position);
                if (news != null) {
                    videoPlayerView.setLocalActivityContext(activity);
                    videoPlayerView.play(news, position + "", "newslist", "list", null);
                    VideoReporter.getInstance(activity).reportVideoPlay(null, news.getType(), position + "", news.getVideo_link(),
                            news.getVideoalltime() + "", "0", "0", "play", "newslist");
                    // The click report uses a 1-based position while play uses a 0-based one, so
                    // row 0 is played as "0" and reported as "1".
                    VideoReporter.getInstance(activity).reportNewsClick(news, news.getUrl(), "favorite",
                            (position + 1) + "", "newslist");
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private FavoriteAdapter.ViewHolder getViewHolder(int position) {
        FavoriteAdapter.ViewHolder holder = null;
        // offset by one for the list header
        int childPosition = position + 1 - listView.getFirstVisiblePosition();
        if (childPosition >= 0) {
            View itemView = listView.getChildAt(childPosition);
            if (itemView != null) {
                holder = (FavoriteAdapter.ViewHolder) itemView.getTag();
            }
        }
        return holder;
    }

    private void showMobileDialog(Context context) {
        // Acts only when getNetworkType returns 2 while a video is playing. The dialog is built
        // once and reused on later calls.
        if (NetworkUtils.getNetworkType(context) == 2 && videoPlayerView.isPlaying()) {
            videoPlayerView.pause();
            if (mobileDialog == null) {
                mobileDialog = new CommonHintDialog(context, R.style.WeslyDialog);
                mobileDialog.setCanceledOnTouchOutside(false);
                mobileDialog.setCancelable(false);
                mobileDialog.setConfirmTxt(ResourceUtils.getString(R.string.start_play));
                mobileDialog.setCancelTxt(ResourceUtils.getString(R.string.stop_play));
                mobileDialog.setContent(ResourceUtils.getString(R.string.in_mobile));
                mobileDialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {
                    @Override
                    public void confirm() {
                        mobileDialog.dismiss();
                        // Confirming continues from the paused point; cancelling stops, releases
                        // and detaches the player.
                        videoPlayerView.resume();
                    }

                    @Override
                    public void cancel() {
                        mobileDialog.dismiss();
                        videoPlayerView.stop();
                        videoPlayerView.release();

                        ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
                        if (parent != null) {
                            parent.removeAllViews();
                        }
                    }
                });
            }
            mobileDialog.show();
        }
    }

    private void releasePlayer() {
        // The player is detached before it is stopped and released; onPause does the same teardown
        // inline.
        if (videoPlayerView != null) {
            ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            videoPlayerView.stop();
            videoPlayerView.release();
        }
    }

    @Override
    public void showNewsFavorites(List<FavoritesItem> newsFavoriteList) {

    }

    @Override
    public void showVideoFavorites(List<NewsEntity> videoFavoriteList) {
        listView.stopRefresh();
        // Every reload, successful or failed, releases the player so it is not left in a row whose
        // item may now differ. playingPosition keeps its old value.
        releasePlayer();
        // A null result keeps the previous items on screen.
        if (videoFavoriteList != null) {
            newsList.clear();
            newsList.addAll(videoFavoriteList);
            adapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    @Override
    public void onLoadFailed() {
        listView.stopRefresh();
        releasePlayer();
        updateEmptyState();
    }

    @Override
    public void update(Observable observable, Object data) {
        // data must be a NotifyMsgEntity; any other type throws ClassCastException here.
        NotifyMsgEntity msg = (NotifyMsgEntity) data;
        int code = msg.getCode();
        switch (code) {
            // Codes 17 and -9 only redraw the rows, and -7 raises the dialog only while this
            // fragment is visible to the user.
            case 17:
            case -9:
                adapter.notifyDataSetChanged();
                break;
            case -7:
                if (getUserVisibleHint()) {
                    showMobileDialog(activity);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Teardown applies only when this fragment is visible and the manager does not report
        // playback elsewhere.
        if (getUserVisibleHint() && !VideoPlayerManager.getInstance(activity).isPlayingElsewhere()) {
            if (pauseOnPause) {
                ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                // If the page is left in landscape, portrait is forced and restoreOrientation
                // becomes false, so the config change this triggers does not reattach the player
                // to a row.
                if (activity != null && activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) {
                    restoreOrientation = false;
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    restoreOrientation = true;
                }
                videoPlayerView.stop();
                videoPlayerView.release();
            } else {
                // One-shot: the skip set by onLeavePage is used up here.
                pauseOnPause = true;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Config changes are passed to the player under the same visibility and playing-elsewhere
        // conditions as onPause.
        if (getUserVisibleHint() && !VideoPlayerManager.getInstance(activity).isPlayingElsewhere() && videoPlayerView != null) {
            videoPlayerView.handleConfigurationChanged(newConfig);
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (restoreOrientation) {
                    // The minus one matches the header offset in getViewHolder. For example, with
                    // first visible 3 and last visible 8, positions 2 through 7 are accepted.
                    if (playingPosition <= listView.getLastVisiblePosition() - 1
                            && playingPosition >= listView.getFirstVisiblePosition() - 1) {
                        FavoriteAdapter.ViewHolder holder = getViewHolder(playingPosition);
                        if (holder != null) {
                            final FrameLayout container = holder.videoContainer;
                            if (container != null) {
                                ViewGroup parent = (ViewGroup) videoPlayerView.getParent();
                                if (parent != null) {
                                    parent.removeAllViews();
                                }
                                container.removeAllViews();
                                container.addView(videoPlayerView);
                            }
                        }
                    }
                } else {
                    // The portrait change forced by onPause lands here; the player is not
                    // reattached, and pauseOnPause is set back to true.
                    pauseOnPause = true;
                }
            }
        }
    }
}

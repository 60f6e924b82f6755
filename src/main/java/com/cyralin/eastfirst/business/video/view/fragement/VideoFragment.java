/*
 * Shows one channel's video list in a pull-to-refresh XListView and plays items inline in one
 * player view taken from VideoPlayerManager. A VideoListPresenter does the loading and reports
 * back through the loadCallback field. Its handlers renumber items, merge them into newsList (the
 * same list the VideoAdapter renders), show status text and release the player. Broadcasts from
 * NotifyObservable arrive in update() and can clear the list, replay the current item or refresh
 * the download icon. playingIndex, restoreOnPause and restoreOrientation are shared by playVideo,
 * onPause and onConfigurationChanged to decide when the player is released and when it goes back
 * into its list row after a rotation.
 */
package com.cyralin.eastfirst.business.video.view.fragement;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.view.ViewHelper;
import com.cyralin.common.base.BaseFragment;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.video.data.source.player.VideoReporter;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.callback.PlayCallback;
import com.cyralin.eastfirst.business.video.presentation.adapter.VideoAdapter;
import com.cyralin.eastfirst.business.video.presentation.detail.presenter.VideoListPresenter;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.fragemnt.LoadCallback;
import com.cyralin.eastfirst.common.view.widget.LoadingView;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.dialog.EastApkDownDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.support.ClickLogHelper;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ConfigChecker;
import com.cyralin.common.image.ImageLoader;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.network.NetworkUtils;
import com.cyralin.common.utils.time.TimeUtils;
import com.cyralin.eastfirst.business.bindingapk.ApkDownloader;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class VideoFragment extends BaseFragment implements View.OnClickListener, Observer {
    private Activity activity;
    /**
     * Handed to the VideoAdapter by reference, so the code mutates it in place (clear, addAll,
     * add) and follows each change with adapter.notifyDataSetChanged() rather than replacing the
     * list.
     */
    private List<NewsEntity> newsList;
    private TitleInfo titleInfo;
    private VideoAdapter adapter;
    private ImageView refreshImage;
    private LoadingView loadingView;
    private XListView listView;

    private RelativeLayout rootLayout;
    private RelativeLayout notifyLayout;
    private TextView notifyText;
    /**
     * Kept so a banner still running from an earlier call can be cancelled before a new one starts
     * on API 11 and above.
     */
    private AnimatorSet animatorSet;
    /**
     * Used instead of the animator on devices below API 11; it is cancelled and replaced on each
     * new banner so only one hide task is pending.
     */
    private Timer timer;

    /**
     * Inflated once and reused across onCreateView calls, so bindViews and the first presenter
     * load run only once per fragment instance.
     */
    private View fragmentView;
    private String restMessage;
    private String networkErrorMessage;

    private Animation refreshAnimation;

    /**
     * Fetched once in bindViews and also given to the adapter, so the fragment and the list rows
     * work on the same view; the code moves it between parents instead of creating a new one.
     */
    private IjkVideoView playerView;
    private VideoReporter videoReporter;
    /**
     * 正在播放的数据在list中的位置
     */
    private int playingIndex = -1;

    /**
     * 为false时onPause不释放播放器，点击播放后置为false
     */
    private boolean restoreOnPause = true;

    /**
     * onPause时不是横屏则为true，竖屏时据此把播放器放回列表项
     */
    private boolean restoreOrientation = true;

    /**
     * 标记视频列表缓存已被清空
     */
    private boolean cleared = false;

    /**
     * 东方APK下载入口的Icon
     */
    private ImageView eastDownImage;

    /**
     * Tracks the last value given to setUserVisibleHint, because that call can come before the
     * view exists and the load in onCreateView needs it.
     */
    private boolean userVisible;
    private VideoListPresenter presenter;

    /**
     * Instance field initializers run before this body, so loadCallback is already set when it is
     * handed to the presenter here.
     */
    public VideoFragment(Activity activity, TitleInfo titleInfo) {
        this.titleInfo = titleInfo;
        this.newsList = new ArrayList<>();
        this.activity = activity;
        this.presenter = new VideoListPresenter(this.activity, this.titleInfo, loadCallback);
        restMessage = this.activity.getResources().getString(R.string.ss_have_a_rest);
        networkErrorMessage = this.activity.getResources().getString(R.string.net_connect_failed);
        cleared = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visible tab writes its channel type to the global fields first; the presenter and
        // icon calls are skipped while the view is not yet inflated.
        if (isVisibleToUser) {
            syncCurrentUrl();
            if (fragmentView != null) {
                presenter.refreshIfStale();
                updateEastDownIcon();
            }
            userVisible = true;
        } else {
            userVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first creation the fragment subscribes to notifications and starts the first load;
        // onDestroy is the only place the subscription is removed.
        if (fragmentView == null) {
            NotifyObservable.getInstance().addObserver(this);
            fragmentView = inflater.inflate(R.layout.fragment_video, container, false);
            bindViews(fragmentView);
            presenter.loadVideos(userVisible);
        } else {
            // A cached view may still be attached to the container it had before, and Android
            // throws if a view with a parent is added again, so it is detached first.
            ViewGroup parent = (ViewGroup) fragmentView.getParent();
            if (parent != null) {
                parent.removeView(fragmentView);
            }
        }
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        NotifyObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows on return to the foreground; adapter is null until bindViews has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void bindViews(View view) {
        notifyLayout = (RelativeLayout) view.findViewById(R.id.layout_video_notify);
        notifyText = (TextView) view.findViewById(R.id.tv_video_notify);
        rootLayout = (RelativeLayout) view.findViewById(R.id.video_fragment_root);
        listView = (XListView) view.findViewById(R.id.videolistView);
        refreshImage = (ImageView) view.findViewById(R.id.iv_refresh);
        // Taps on the refresh icon and the loading view both go to onStartRefresh through the
        // shared listener's id switch.
        refreshImage.setOnClickListener(refreshClickListener);
        loadingView = (LoadingView) view.findViewById(R.id.videoloadingView);
        loadingView.setOnClickListener(refreshClickListener);

        // 视频播放器
        playerView = VideoPlayerManager.getInstance(getActivity()).getPlayerView();

        // Reporter used by playVideo for play and click statistics.
        videoReporter = VideoReporter.getInstance(activity);

        // The list view is configured before the adapter is built because the adapter constructor
        // takes listView.
        setupListView();
        setupAdapter();

        listView.setAdapter(adapter);
        // Replaces the refreshClickListener set a few lines above, so a tap on the loading view
        // goes through refresh(), which ends in the same onStartRefresh call.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });

        eastDownImage = (ImageView) view.findViewById(R.id.iv_east_down);
        eastDownImage.setOnClickListener(this);
        // Sets the icon's first visibility; later calls come from setUserVisibleHint and
        // notification code 171.
        updateEastDownIcon();
    }

    private void setupListView() {
        listView.setPullRefreshEnable(true);
        listView.setAutoLoadEnable(true);

        // newsList is still empty on first bind, so this turns pull-up loading off until at least
        // 10 items arrive.
        updatePullLoadEnable();

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Start refresh animation.
                startRefreshAnimation();
                // The last refresh time is stored per channel type under this key by
                // finishRefresh; 0 means no earlier refresh, which leaves the label empty.
                long refreshTime = PreferenceUtils.getLong(AppUtils.getContext(), "video_channel_refresh_time" + titleInfo.getType(), 0L);
                String time = "";
                if (refreshTime != 0) {
                    time = AppUtils.getString(R.string.dragdown_last_refresh_time) + TimeUtils.formatTime(refreshTime);
                }
                listView.setRefreshTime(time);
                // Jumps to the top and releases the player, since a new page shifts rows and the
                // playing row may move or disappear.
                presenter.loadUpPage();
                listView.setSelection(0);
                releasePlayer();
            }

            @Override
            public void onLoadMore() {
                presenter.loadDownPage();
            }
        });
    }

    private void setupAdapter() {
        adapter = new VideoAdapter(activity, titleInfo, newsList, listView, playerView);
        adapter.setOnHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click and then starts the same refresh path as the refresh icon.
                ClickLogHelper.logClick("134", "");
                loadCallback.onStartRefresh();
            }
        });
        adapter.setOnItemClickListener(new VideoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                playVideo(position);
            }
        });
        adapter.setOnPlayClickListener(new VideoAdapter.OnPlayClickListener() {
            @Override
            public void onPlay() {
                // Marks that playback was started from a row, so the next onPause keeps the
                // player; onPause resets the flag to true after skipping once.
                restoreOnPause = false;
            }
        });
    }

    private void startRefreshAnimation() {
        // Cancelling first keeps repeated refresh starts from stacking animations on the icon.
        stopRefreshAnimation();
        refreshAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_main_refresh);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshImage.startAnimation(refreshAnimation);
    }

    private void stopRefreshAnimation() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        refreshImage.clearAnimation();
    }

    private void finishRefresh(String message) {
        // Save refresh time.
        PreferenceUtils.putLong(AppUtils.getContext(), "video_channel_refresh_time" + titleInfo.getType(), System.currentTimeMillis());
        listView.showNotifyText(true, message);
        listView.stopRefresh();
        releasePlayer();
        // Unlike updatePullLoadEnable, this also clears the cleared flag once the list holds 10 or
        // more items again.
        updateLoadMoreState();
    }

    private void updateLoadMoreState() {
        if (newsList != null && newsList.size() >= 10) {
            listView.setPullLoadEnable(true);
            cleared = false;
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    private void finishLoadMore(boolean hasMore) {
        listView.stopLoadMore();
        if (!hasMore) {
            // Only a failed load-more shows the banner; the success and empty cases pass true and
            // show nothing.
            showNotifyBanner(networkErrorMessage);
        }
    }

    /**
     * 列表不少于10条时开启上拉加载
     */
    private void updatePullLoadEnable() {
        // Ten is the threshold; with 9 items pull-up loading stays off and with 10 it turns on.
        if (newsList != null && newsList.size() >= 10) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * 播放指定位置的视频
     *
     * @param position 视频在列表数据中的位置
     */
    private void playVideo(final int position) {
        final NewsEntity newsEntity = newsList.get(position);
        // Row state is only touched after the manager reports ready: playingIndex is stored so
        // code 169 can replay this row and rotation can find its row again.
        VideoPlayerManager.getInstance(activity).play(1, newsEntity, playerView, new
                PlayCallback() {
                    @Override
                    public void onPlayReady() {
                        playingIndex = position;
                        playerView.setLocalActivityContext(activity);
                        // Position, source tags and channel type are passed as strings; the same
                        // position string goes to the play report.
                        playerView.startPlay(newsEntity, position + "", "newslist", "list", titleInfo.getType());
                        videoReporter.reportVideoPlay(newsEntity.getType(), titleInfo
                                        .getType(), position + "", newsEntity.getVideo_link(),
                                newsEntity.getVideoalltime() + "", "0", "0", "play", "newslist");
                        videoReporter.reportNewsClick(newsEntity, newsEntity.getUrl(),
                                titleInfo.getType(), newsEntity.getIndex() + "", "newslist");
                    }

                    @Override
                    public void onPlayFailed() {

                    }
                });
    }

    public String buildUpdateMessage(List<NewsEntity> source) {
        // A null list counts as 0 new items.
        int size = source != null ? source.size() : 0;
        String pattern = activity.getResources().getString(R.string.ss_pattern_update);
        // The count is put into the resource pattern and prefixed with the app name;
        // buildCountMessage does the same with a given number.
        String countMessage = String.format(pattern, size + "");
        return activity.getResources().getString(R.string.app_name) + countMessage;
    }

    public String buildCountMessage(int size) {
        String pattern = activity.getResources().getString(R.string.ss_pattern_update);
        String countMessage = String.format(pattern, size + "");
        return activity.getResources().getString(R.string.app_name) + countMessage;
    }

    public void refresh() {
        loadCallback.onStartRefresh();
    }

    private void syncCurrentUrl() {
        // Writes the visible channel's type into two global static fields, so the last tab that
        // became visible decides their value.
        BaseApplication.mCurrentUrl = titleInfo.getType();
        BaseApplication.mNewsType = BaseApplication.mCurrentUrl;
    }

    private LoadCallback loadCallback = new LoadCallback() {
        @Override
        public void onStartRefresh() {
            startRefreshAnimation();
            loadingView.onLoading();
            // Posting defers autoRefresh to a later pass of the current thread's message loop,
            // after the loading state set above is in place.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listView.autoRefresh();
                }
            });
        }

        @Override
        public void onRefreshSuccess(List<NewsEntity> data) {
            // Only items with isNormalNews 1 get an index, numbered 1, 2, 3 in order; other items
            // keep theirs. Null or empty data leaves the old list unchanged.
            if (data != null && data.size() > 0) {
                int index = 0;
                for (NewsEntity newsEntity : data) {
                    if (newsEntity.getIsNormalNews() == 1) {
                        index += 1;
                        newsEntity.setIndex(index);
                    }
                }
                newsList.clear();
                newsList.addAll(data);
            }

            adapter.notifyDataSetChanged();
            loadingView.onLoadingSucess();
            updatePullLoadEnable();
        }

        @Override
        public void onRefreshFailed() {
            // Every failure and rest handler ends in finishRefresh, which saves the refresh time,
            // shows the message and stops the pull header.
            stopRefreshAnimation();
            finishRefresh(networkErrorMessage);
            updatePullLoadEnable();
            releasePlayer();
        }

        @Override
        public void onRefreshRest() {
            stopRefreshAnimation();
            finishRefresh(restMessage);
            updatePullLoadEnable();
            releasePlayer();
        }

        @Override
        public void onNewsPrepended(List<NewsEntity> data) {
            stopRefreshAnimation();
            VideoFragment.this.prependNews(data);
            adapter.notifyDataSetChanged();
            String updateMessage = buildUpdateMessage(data);
            finishRefresh(updateMessage);
            updatePullLoadEnable();
            releasePlayer();
        }

        @Override
        public void onRefreshNoNetwork() {
            // The loading view shows its no-network state only when there is nothing to display; a
            // filled list keeps its rows and just shows the text.
            if (newsList == null || newsList.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.onNonetwork();
            }
            stopRefreshAnimation();
            finishRefresh(networkErrorMessage);
            updatePullLoadEnable();
            releasePlayer();
        }

        @Override
        public void onLoadMoreRest() {
            stopRefreshAnimation();
            finishRefresh(restMessage);
            updatePullLoadEnable();
            releasePlayer();
        }

        @Override
        public void onLoadMoreSuccess(List<NewsEntity> data) {
            // Continues numbering from the last normal item already in the list: if that item has
            // index 20 and the new page holds 3 normal items, they get 21, 22 and 23. With no
            // normal item present numbering starts at 1.
            int lastNewsIndex = 0;
            for (int i = newsList.size() - 1; i >= 0; i--) {
                if (newsList.get(i).getIsNormalNews() == 1) {
                    lastNewsIndex = newsList.get(i).getIndex();
                    break;
                }
            }

            if (data != null && data.size() > 0) {
                for (NewsEntity newsEntity : data) {
                    if (newsEntity.getIsNormalNews() == 1) {
                        lastNewsIndex++;
                        newsEntity.setIndex(lastNewsIndex);
                    }
                }
                newsList.addAll(data);
            }
            adapter.notifyDataSetChanged();
            // Passing true stops the footer without showing the banner.
            finishLoadMore(true);
            updatePullLoadEnable();
            releasePlayer();
        }

        @Override
        public void onLoadMoreFailed() {
            adapter.notifyDataSetChanged();
            finishLoadMore(false);
            updatePullLoadEnable();
            releasePlayer();
        }


        @Override
        public void onLoadMoreEmpty() {
            adapter.notifyDataSetChanged();
            finishLoadMore(true);
            // Turns pull-up loading off directly, whatever the list size, unlike the other
            // handlers that use the 10-item rule.
            listView.setPullLoadEnable(false);
            releasePlayer();
        }

        @Override
        public void onReplaceSuccess(List<NewsEntity> data) {
            stopRefreshAnimation();
            // replaceNews itself calls finishRefresh, so this handler does not.
            VideoFragment.this.replaceNews(data);
            updatePullLoadEnable();
            releasePlayer();
        }
    };

    /**
     * 拼接新新闻
     *
     * @param data 新拉取的新闻
     */
    private void prependNews(List<NewsEntity> data) {
        // 把之前的分隔线去掉
        if (newsList != null && newsList.size() > 0) {
            // Only the first divider entry is removed, so after each prepend the list holds at
            // most the one divider added below.
            for (int i = 0; i < newsList.size(); i++) {
                if ("divider_flag".equals(newsList.get(i).getType())) {
                    newsList.remove(i);
                    break;
                }
            }
        } else {
            // With an empty current list the method returns here and the new data is not added.
            return;
        }

        int lastNewsIndex = 0;
        // Takes the index of the first normal item, which is the smallest number in the current
        // list.
        for (int i = 0; i <= newsList.size() - 1; i++) {
            if (newsList.get(i).getIsNormalNews() == 1) {
                lastNewsIndex = newsList.get(i).getIndex();
                break;
            }
        }

        if (data != null && data.size() > 0) {
            // New items are numbered backwards from that index: if the first old normal item is 1
            // and data holds two normal items, the last gets 0 and the first gets -1, so numbers
            // keep rising down the list.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (data.get(i).getIsNormalNews() == 1) {
                    lastNewsIndex--;
                    data.get(i).setIndex(lastNewsIndex);
                }
            }

            // 添加一个分隔标识
            NewsEntity newsEntity = new NewsEntity();
            newsEntity.setType("divider_flag");
            newsList.add(0, newsEntity);
            // Both inserts go to position 0, so the final order is the new data, then the divider,
            // then the old items.
            newsList.addAll(0, data);
        }
    }

    private void replaceNews(List<NewsEntity> data) {
        int newCount = 0;
        if (data != null) {
            newCount = data.size();
            for (int i = 0; i < data.size(); i++) {
                String url = data.get(i).getUrl();// 当前的需要展示的
                if (!TextUtils.isEmpty(url)) {
                    // 需要展示的数据循环遍历一次与原有新闻数据进行比较
                    int loopScope = newsList.size();
                    // Each new URL is only compared with the first min(old size, new size) old
                    // items.
                    if (loopScope > data.size()) {
                        loopScope = data.size();
                    }
                    for (int j = 0; j < loopScope; j++) {
                        if (url.equals(newsList.get(j).getUrl())) {
                            // Each match lowers the new-item count: 5 new items, 2 of whose URLs
                            // are among the first 5 old items, give newCount 3.
                            newCount--;
                        }
                    }
                }
            }
        }
        // After notification code 166 has emptied the list, every item counts as new.
        if (data != null && cleared) {
            newCount = data.size();
        }

        if (data != null && data.size() > 0) {
            int index = 0;
            for (NewsEntity entity : data) {
                if (entity.getIsNormalNews() == 1) {
                    index += 1;
                    entity.setIndex(index);
                }
            }
            newsList.clear();
            newsList.addAll(data);
        }
        adapter.notifyDataSetChanged();
        String message = restMessage;
        // A count of 0 or below shows the rest message instead of a count.
        if (newCount > 0) {
            message = buildCountMessage(newCount);
        }
        loadingView.onLoadingSucess();
        finishRefresh(message);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void showNotifyBanner(String text) {
        notifyText.setText(text);
        // Both code paths use the night colours from the dragdown resources.
        notifyLayout.setBackgroundColor(AppUtils.getColor(R.color.dragdown_bg_night));
        notifyText.setTextColor(AppUtils.getColor(R.color.dragdown_font_night));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // A previous timer is cancelled and the banner hidden, so only the newest message
            // stays and its hide task is the one that runs.
            if (timer != null) {
                timer.cancel();
                notifyLayout.setVisibility(View.GONE);
            }
            notifyText.setText(text);
            notifyLayout.setVisibility(View.VISIBLE);

            timer = new Timer();
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on a background thread, so the view change is passed to the
                    // UI thread.
                    AppUtils.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            notifyLayout.setVisibility(View.GONE);
                        }

                    });
                }
            }, 1000);
        } else {

            // The banner is made slightly transparent before it slides in.
            ViewHelper.setAlpha(notifyLayout, 0.9f);

            if (animatorSet != null && animatorSet.isRunning()) {
                animatorSet.cancel();
            }
            animatorSet = new AnimatorSet();
            // The y values use the layout's measured height: for a height of 40 px the banner
            // moves from -40 to 0, holds at 0 and returns to -40.
            PropertyValuesHolder inValues = PropertyValuesHolder.ofFloat("y",
                    new float[]{-notifyLayout.getHeight(), 0});
            PropertyValuesHolder stayValues = PropertyValuesHolder.ofFloat("y",
                    new float[]{0, 0});
            PropertyValuesHolder outValues = PropertyValuesHolder.ofFloat("y",
                    new float[]{0, -notifyLayout.getHeight()});

            ObjectAnimator slideIn = ObjectAnimator.ofPropertyValuesHolder(
                    notifyLayout, inValues);
            ObjectAnimator stay = ObjectAnimator.ofPropertyValuesHolder(
                    notifyLayout, stayValues);
            ObjectAnimator slideOut = ObjectAnimator.ofPropertyValuesHolder(
                    notifyLayout, outValues);
            // Slide in 300 ms, hold 600 ms, slide out 300 ms, so the banner is on screen for about
            // 1.2 seconds in all.
            slideIn.setDuration(300);
            slideOut.setDuration(300);
            stay.setDuration(600);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    notifyLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    notifyLayout.setVisibility(View.GONE);
                }

                // A cancelled set also hides the banner, so when a new message interrupts an old
                // one the layout is hidden until the new set starts.
                @Override
                public void onAnimationCancel(Animator animator) {
                    notifyLayout.setVisibility(View.GONE);
                }
            });

            // Chaining stay after slideIn and slideOut after stay makes the three run one after
            // another.
            animatorSet.play(stay).after(slideIn);
            animatorSet.play(slideOut).after(stay);
            animatorSet.start();
        }
    }

    private void showFileSizeToast(Context context) {
        // The toast appears only on a mobile connection, only while this tab is visible, and only
        // when playingIndex points inside newsList while the player is playing.
        if (NetworkUtils.getNetworkType(context) == NetworkUtils.TYPE_MOBILE && userVisible) {
            if (playerView.isPlaying()
                    && playingIndex > -1
                    && playingIndex < newsList.size()) {
                NewsEntity newsEntity = newsList.get(playingIndex);
                // A null entry gives a size of 0 to the formatter.
                int length = newsEntity != null ? newsEntity.getFilesize() : 0;
                String lengthStr = AppUtils.formatFileSize(length);
                MToast.showToastVideo(AppUtils.getContext(), lengthStr);
            }
        }
    }

    private Object getVisibleHolder(int position) {
        Object holder = null;
        // Returns the row's ViewHolder only when its row is on screen; otherwise it returns null.
        int firstPosition = listView.getFirstVisiblePosition();
        // 列表第一行不是数据，数据从1开始
        int childIndex = position + 1 - firstPosition;
        if (childIndex >= 0) {
            View child = listView.getChildAt(childIndex);
            if (child != null && child.getTag() instanceof VideoAdapter.ViewHolder) {
                holder = child.getTag();
            }
        }
        return holder;
    }

    @Override
    public void update(Observable observable, Object data) {
        // The observable sends NotifyMsgEntity objects; the cast assumes every notification
        // carries one.
        NotifyMsgEntity msgEntity = (NotifyMsgEntity) data;
        int code = msgEntity.getCode();
        if (code == -7) {
            if (getActivity() != null) {
                showFileSizeToast(getActivity());
            }
        } else if (code == 166) {
            if (newsList != null && newsList.size() > 0) {
                // Clears the rows, resets the presenter and stores the valid-time mark as 3 hours
                // (10,800,000 ms) before now under the channel's videoValidTime key.
                newsList.clear();
                adapter.notifyDataSetChanged();
                presenter.resetState();
                PreferenceUtils.putLong(activity, titleInfo.getType() + "videoValidTime",
                        System.currentTimeMillis() - 3 * 60 * 60 * 1000);
            }
            // Pull-up loading is turned off and the list marked cleared even if it was already
            // empty; replaceNews then counts every item it receives as new.
            listView.setPullLoadEnable(false);
            cleared = true;
        } else if (code == 0
                || code == 2) {
            adapter.notifyDataSetChanged();
        } else if (code == 169) {
            if (playingIndex > -1) {
                // Replays the entry at the stored index; the index is not checked against the list
                // size here.
                playVideo(playingIndex);
            }
        } else if (code == 171) {
            updateEastDownIcon();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the visible tab reacts, and not while the manager is in full screen.
        if (getUserVisibleHint() && !VideoPlayerManager.getInstance(activity).isFullscreen()) {
            if (playerView != null) {
                playerView.onConfigChanged(newConfig);
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (restoreOrientation) {
                        // Subtracting 1 turns visible list positions into data positions, because
                        // row 0 is the header.
                        int last = listView.getLastVisiblePosition() - 1;
                        int first = listView.getFirstVisiblePosition() - 1;
                        if (!(playingIndex > last
                                || playingIndex < first
                                || (!(getVisibleHolder(playingIndex) instanceof VideoAdapter.ViewHolder)))) {
                            VideoAdapter.ViewHolder holder = (VideoAdapter.ViewHolder) getVisibleHolder(playingIndex);
                            if (holder != null) {
                                FrameLayout container = holder.container;
                                if (container != null) {
                                    ViewGroup parent = (ViewGroup) playerView.getParent();
                                    if (parent != null) {
                                        // The player is removed from its current parent and the
                                        // row's container is emptied before adding it, since a
                                        // view can have only one parent.
                                        parent.removeAllViews();
                                    }
                                    container.removeAllViews();
                                    container.addView(playerView);
                                }
                            }
                        }
                    } else {
                        // When onPause forced portrait from landscape, the player is not put back;
                        // restoreOnPause is set to true instead, so later pauses release the
                        // player again.
                        restoreOnPause = true;
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses of a hidden tab or while in full screen leave the player and both flags as they
        // are.
        if (getUserVisibleHint() && !VideoPlayerManager.getInstance(activity).isFullscreen()) {
            if (restoreOnPause) {
                // Detaches the player and empties its current container before releasing it.
                ViewGroup parent = (ViewGroup) playerView.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }
                // A pause in landscape requests portrait and records that with restoreOrientation
                // false, which changes what onConfigurationChanged does on the coming rotation.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    restoreOrientation = false;
                    if (getActivity() != null) {
                        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    restoreOrientation = true;
                }
                playerView.pause();
                playerView.release();
            } else {
                // The pause right after a row play is skipped once; the flag then goes back to
                // true for later pauses.
                restoreOnPause = true;
            }
        }
    }

    private void releasePlayer() {
        if (playerView != null) {
            ViewGroup parent = (ViewGroup) playerView.getParent();
            if (parent != null) {
                // removeAllViews empties the player's whole container, not only the player.
                parent.removeAllViews();
            }
            playerView.pause();
            playerView.release();
        }
    }

    /**
     * 刷新按钮和加载视图的点击监听
     */
    private View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_refresh:
                case R.id.videoloadingView:
                    loadCallback.onStartRefresh();
                    break;
            }
        }
    };

    private void updateEastDownIcon() {
        // The icon URL comes from the east_apk_icon preference, with an empty string as default.
        if (ConfigChecker.isEastApkEnabled(activity)) {
            eastDownImage.setVisibility(View.VISIBLE);
            String icon = PreferenceUtils.getString(AppUtils.getContext(), "east_apk_icon", "");
            ImageLoader.display(activity, eastDownImage, icon);
        } else {
            eastDownImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_east_down:
                // Logs the click and opens a confirmation dialog; the download itself only starts
                // from the dialog's OK button.
                ClickLogHelper.logClick("370", "");
                EastApkDownDialog.Builder builder = new EastApkDownDialog.Builder(activity);
                builder.setOkButtonOnClickListener(apkDownClickListener);
                builder.create().show();
                break;
        }
    }

    private View.OnClickListener apkDownClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The download address is read from the east_apk_url preference at click time, so a
            // newer stored value is used without rebuilding the dialog.
            ApkDownloader.getInstance(activity).download(PreferenceUtils.getString(AppUtils.getContext(), "east_apk_url", ""));
        }
    };


}

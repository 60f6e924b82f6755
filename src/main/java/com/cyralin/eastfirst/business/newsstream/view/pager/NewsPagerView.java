/*
 * Shows the home feed as channel tabs above a content area, with tabs built from
 * ChannelListManager. The tabs are built at once if the channels are already loaded; otherwise
 * they are built when NotifyObservable posts the load code. Selecting a tab sets the global
 * PageHolder.type. It then shows either one shared VideoFragment or a ChannelPage created on first
 * use. ChannelPages are kept per channel type and stay attached, with only the selected one
 * visible. Each page fills from its cache on first show and then fetches. A pull puts new rows on
 * top, a load-more appends them, and every row is renumbered after each change.
 */
package com.cyralin.eastfirst.business.newsstream.view.pager;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdEntityChecker;
import com.cyralin.eastfirst.business.ad.ListAdManager;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.business.channel.ChannelListManager;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.business.newsstream.data.remote.InformationRemoteSource;
import com.cyralin.eastfirst.business.newsstream.manager.PollingConfigWorker;
import com.cyralin.eastfirst.business.newsstream.support.SuptopCounter;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.video.view.fragement.VideoFragment;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.ItemClickCallback;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The news feed of the home screen: a tab per channel of ChannelListManager and, under it, the
 * selected channel's list (or the video list for the video channel).
 */
public class NewsPagerView extends LinearLayout implements Observer {

    /** ChannelListManager posts these codes when the channel list is loaded or failed. */
    private static final int CODE_CHANNELS_LOADED = 25;
    /**
     * Channel type that switches the content area from lists to the video fragment.
     */
    private static final String VIDEO_CHANNEL = "video";
    /** Name under which the newest page of a channel is cached. */
    private static final String CACHE_NAME = "news_list";
    /**
     * Action code sent to reportNewsAction when a row is closed with its X.
     */
    private static final int ACTION_CLOSE = 1;

    private final Activity activity;
    private final LinearLayout tabsLayout;
    private final FrameLayout pagesLayout;
    private final FrameLayout videoLayout;
    /**
     * Channels in tab order. current indexes both this list and the children of tabsLayout, so the
     * two must stay in step.
     */
    private final List<TitleInfo> channels = new ArrayList<>();
    /**
     * Keyed by channel type. showChannels never removes pages, so after a rebuild a channel with
     * the same type gets its old list and rows back.
     */
    private final Map<String, ChannelPage> pages = new HashMap<>();
    private final InformationRemoteSource source = new InformationRemoteSource();
    private VideoFragment videoFragment;
    /**
     * -1 means no tab is selected. select compares against it to skip re-showing the same channel.
     */
    private int current = -1;

    public NewsPagerView(Activity activity) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LayoutInflater.from(activity).inflate(R.layout.news_pager_view, this, true);
        tabsLayout = (LinearLayout) findViewById(R.id.ll_channel_tabs);
        pagesLayout = (FrameLayout) findViewById(R.id.fl_channel_pages);
        videoLayout = (FrameLayout) findViewById(R.id.fl_video_page);
        // onAttachedToWindow adds this observer again. java.util.Observable ignores an observer it
        // already holds, so it is never registered twice.
        NotifyObservable.getInstance().addObserver(this);
        ChannelListManager manager = ChannelListManager.getInstance(activity);
        // With no channels yet, only a load is started. The tabs appear later through update when
        // the load code arrives.
        if (manager.getChannelList().isEmpty()) {
            manager.loadChannelsAsync();
        } else {
            showChannels(manager.getChannelList());
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only the channels-loaded code is handled. Other notifications, and non-NotifyMsgEntity
        // data, are ignored.
        if (data instanceof NotifyMsgEntity && ((NotifyMsgEntity) data).getCode() == CODE_CHANNELS_LOADED) {
            showChannels(ChannelListManager.getInstance(activity).getChannelList());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, the view stops rebuilding its tabs until it is attached again.
        NotifyObservable.getInstance().deleteObserver(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotifyObservable.getInstance().addObserver(this);
    }

    /** Builds the tabs anew unless the channels are the ones shown. */
    private void showChannels(List<TitleInfo> list) {
        List<String> shown = new ArrayList<>();
        for (TitleInfo info : channels) {
            shown.add(info.getType());
        }
        List<String> given = new ArrayList<>();
        for (TitleInfo info : list) {
            given.add(info.getType());
        }
        // Channels are compared by type sequence, so the same types in a new order still rebuild
        // the tabs. An empty list never wipes the tabs already shown.
        if (given.isEmpty() || given.equals(shown)) {
            return;
        }
        // The selected type is read before channels is cleared, because current indexes the old
        // list.
        String selected = current >= 0 ? channels.get(current).getType() : null;
        channels.clear();
        channels.addAll(list);
        tabsLayout.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            TextView tab = new TextView(activity);
            tab.setText(channels.get(i).getName());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(12), 0, dp(12), 0);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            tabsLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Resetting current forces select to run in full, even when the new index equals the old
        // one.
        current = -1;
        // The old selection is kept by type. Example: "video" was tab 3 and is tab 1 in the new
        // list, so tab 1 is selected. A type that is gone gives indexOf -1, which max turns into
        // tab 0.
        int index = Math.max(0, given.indexOf(selected));
        select(index);
    }

    private void select(int index) {
        // Colours are set before the early return, so tapping the current tab still repaints all
        // tabs.
        for (int i = 0; i < tabsLayout.getChildCount(); i++) {
            ((TextView) tabsLayout.getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.channel_tab_selected : R.color.channel_tab_text));
        }
        if (index == current) {
            return;
        }
        current = index;
        TitleInfo info = channels.get(index);
        // PageHolder.type is static, so it is changed for the whole app.
        PageHolder.type = info.getType();
        if (VIDEO_CHANNEL.equals(info.getType())) {
            pagesLayout.setVisibility(GONE);
            videoLayout.setVisibility(VISIBLE);
            // The fragment is created and added once, with the TitleInfo of the first video
            // selection. Later selections only switch its user-visible hint.
            if (videoFragment == null) {
                videoFragment = new VideoFragment(activity, info);
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_video_page, videoFragment).commitAllowingStateLoss();
            }
            videoFragment.setUserVisibleHint(true);
            return;
        }
        if (videoFragment != null) {
            videoFragment.setUserVisibleHint(false);
        }
        videoLayout.setVisibility(GONE);
        pagesLayout.setVisibility(VISIBLE);
        ChannelPage page = pages.get(info.getType());
        // A page is created on first selection, and its list view is added to pagesLayout only
        // then.
        if (page == null) {
            page = new ChannelPage(info);
            pages.put(info.getType(), page);
            pagesLayout.addView(page.listView);
        }
        // Other pages stay in the layout but are GONE, so their rows and scroll state survive tab
        // switches.
        for (ChannelPage p : pages.values()) {
            p.listView.setVisibility(p == page ? VISIBLE : GONE);
        }
        // page.show() decides whether to refresh.
        page.show();
    }

    private int dp(int value) {
        // The cast truncates. Example: 12dp at density 2.75 gives 33.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * The list of one channel: cached rows first, then the network. Pulling down puts the newer
     * rows on top, above a "refreshed here" divider; the end of the list loads the next page by
     * its key.
     */
    private class ChannelPage implements XListView.IXListViewListener, NewsListAdapter.ItemActionListener,
            ItemClickCallback {
        final TitleInfo titleInfo;
        final XListView listView;
        final List<NewsEntity> entities = new ArrayList<>();
        final NewsListAdapter adapter;
        /**
         * Key sent when loading the next page. It is replaced from the cache, from each load-more,
         * and from a pull that leaves no older rows.
         */
        String endKey = "";
        /**
         * Key sent with a pull. It is replaced from the cache and from each non-empty pull.
         */
        String newKey = "";
        /**
         * Set on the first show, so the cache is read only once per page.
         */
        boolean loaded;

        ChannelPage(TitleInfo titleInfo) {
            this.titleInfo = titleInfo;
            listView = new XListView(activity);
            listView.setPullLoadEnable(true);
            listView.setXListViewListener(this);
            adapter = new NewsListAdapter(activity, titleInfo, entities);
            adapter.setActionListener(this);
            adapter.setClickCallback(this);
            // A tap on the "refreshed here" divider scrolls to the top and pulls.
            adapter.setDividerClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.setSelection(0);
                    onRefresh();
                }
            });
            listView.setAdapter(adapter);
        }

        String refreshKey() {
            // Preference key holding this channel's last non-empty pull time, in milliseconds.
            return "channel_refresh_time" + titleInfo.getType();
        }

        /** First showing: the cached page then a refresh; later: a refresh once the channel's time is up. */
        void show() {
            if (!loaded) {
                loaded = true;
                // The cached page and its keys are used directly, and a pull always follows. So a
                // cached page is shown first and then replaced or topped up.
                InformationEntity cached = source.readCachedInformation(activity, titleInfo.getType(), CACHE_NAME);
                if (cached != null && cached.getData() != null && !cached.getData().isEmpty()) {
                    entities.addAll(cached.getData());
                    endKey = cached.getEndkey();
                    newKey = cached.getNewkey();
                    adapter.notifyDataSetChanged();
                }
                onRefresh();
                return;
            }
            long last = PreferenceUtils.getLong(activity, refreshKey(), 0L);
            int seconds = PollingConfigWorker.getInstance().getChannelRefreshTime(titleInfo.getType());
            // Example: seconds 300 and the last pull 10 minutes ago gives 600000 > 300000, so the
            // page refreshes. A value of 0 or below never refreshes on show. With no stored time,
            // last is 0, so any positive value refreshes. The 1000L keeps the product in long
            // arithmetic.
            if (seconds > 0 && System.currentTimeMillis() - last > seconds * 1000L) {
                onRefresh();
            }
        }

        @Override
        public void onRefresh() {
            load(true);
        }

        @Override
        public void onLoadMore() {
            load(false);
        }

        void load(final boolean pull) {
            // An ad load starts with every request, whether pull or load-more.
            ListAdManager.getInstance(activity).loadAd(activity, "list", titleInfo.getType(), "null", "1", "ALIST", 101);
            // A pull sends newKey with "1", and a load-more sends endKey with "0".
            source.fetchInformation(activity, new BaseAsyncTask<InformationEntity>() {
                // Holds the last entity from onNext. It stays null if none arrived, and onPage
                // treats that as an empty page.
                InformationEntity page;

                @Override
                public void onNext(InformationEntity entity) {
                    page = entity;
                }

                @Override
                public void onCompleted() {
                    onPage(pull, page);
                }

                @Override
                public void onError(Throwable e) {
                    // An error only stops the indicators. Keys and rows are left unchanged.
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }, "1", pull ? newKey : endKey, titleInfo.getType(), pull ? "1" : "0", titleInfo.getType(), null, titleInfo.getType());
        }

        void onPage(boolean pull, InformationEntity page) {
            listView.stopRefresh();
            listView.stopLoadMore();
            List<NewsEntity> data = page == null ? null : page.getData();
            // An empty pull keeps the list as it is. An empty load-more turns off load-more for
            // this list.
            if (data == null || data.isEmpty()) {
                if (!pull) {
                    listView.setPullLoadEnable(false);
                }
                return;
            }
            DspAdStatistToServerParams params = new DspAdStatistToServerParams();
            params.setFrom(titleInfo.getType());
            params.setNewstype(titleInfo.getType());
            // Ad statistics are sent for the fetched rows before the list changes.
            ListAdManager.getInstance(activity).sendStatistics(data, pull, params);
            if (pull) {
                newKey = page.getNewkey();
                // Old dividers are removed from the back so removals do not shift indexes still to
                // be checked.
                for (int i = entities.size() - 1; i >= 0; i--) {
                    if ("divider_flag".equals(entities.get(i).getType())) {
                        entities.remove(i);
                    }
                }
                // The pinned rows on top make way for those of the refresh.
                entities.subList(0, SuptopCounter.countLeadingTopNews(entities)).clear();
                // A channel whose refreshes do not stack (superposition 0) shows the new rows only.
                if (PollingConfigWorker.getInstance().getChannelRefreshSup(titleInfo.getType()) == 0) {
                    entities.clear();
                }
                // The divider separates new rows from older ones. Example: 3 old rows and 10 new
                // give 10 new, the divider, then 3 old, 14 rows in all. With no old rows left
                // there is no divider, and this page's endKey becomes the tail key.
                if (!entities.isEmpty()) {
                    NewsEntity divider = new NewsEntity();
                    divider.setType("divider_flag");
                    entities.add(0, divider);
                } else {
                    endKey = page.getEndkey();
                }
                entities.addAll(0, data);
                // The refresh time and cache are written only for a non-empty pull. The cache
                // holds this page alone, not the merged list.
                PreferenceUtils.putLong(activity, refreshKey(), System.currentTimeMillis());
                source.saveInformationAsync(activity, titleInfo.getType(), CACHE_NAME, page);
            } else {
                endKey = page.getEndkey();
                entities.addAll(data);
            }
            // Indexes are 1-based and count every row, including the divider.
            for (int i = 0; i < entities.size(); i++) {
                entities.get(i).setIndex(i + 1);
            }
            adapter.notifyDataSetChanged();
        }

        /** The close X of a row: the row goes and the server is told. */
        @Override
        public void onItemAction(View v, int position, NewsEntity entity) {
            // The row is removed by object, so position is not used.
            entities.remove(entity);
            adapter.notifyDataSetChanged();
            source.reportNewsAction(ACTION_CLOSE, entity, titleInfo.getType(), null);
        }

        /** An ad row was opened: its click is reported and its row is drawn again as read. */
        @Override
        public void onClick(View view, Object entity) {
            // After the click is handled, the list redraws so the row shows as read.
            AdEntityChecker.handleAdClick((NewsEntity) entity, titleInfo, activity, view, true, titleInfo.getType(), null);
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Keeps the process-wide list of news channels, loading it first from a file cache and then from
 * the network. loadChannelsAsync starts a thread that publishes any cached list right away, then
 * always asks TitleListLoader for a fresh one. A non-empty result replaces the list, is written
 * back to the cache and posts code 25, while an empty result or an error posts code 26. Listeners
 * learn of changes only through these NotifyObservable codes and then read getChannelList.
 */
package com.cyralin.eastfirst.business.channel;

import android.content.Context;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.storage.FileCache;
import com.cyralin.eastfirst.business.titles.TitleListLoader;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.support.NotifyObservable;

import java.util.ArrayList;
import java.util.List;

public class ChannelListManager {

    private  Context context;
    /**
     * volatile so that a list swapped in by the loading thread or the subscriber is seen by
     * readers on other threads; this class replaces the reference rather than changing the list.
     */
    private volatile ArrayList<TitleInfo> channelList;
    private  String cacheKey;

    private ChannelListManager(Context context) {
        this.context = context;
        this.channelList = new ArrayList<>();
        this.cacheKey = AppInfo.getChannelCacheKey(this.context);
    }

    public static ChannelListManager getInstance(Context context) {
        // Double-checked locking; the application context is stored, so the singleton holds no
        // activity.
        if (instance == null) {
            synchronized (ChannelListManager.class) {
                if (instance == null) {
                    instance = new ChannelListManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static ChannelListManager instance = null;

    // 异步加载资讯频道/栏目
    public void loadChannelsAsync() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TitleInfo> list = readCachedChannels(context);
                // A cached list is published first so channels can show before the network
                // replies; the network request follows in both branches.
                if (list != null && list.size() > 0) {
                    channelList = new ArrayList<>(list);
                    notifyChannelsLoaded();
                    requestChannelsFromNetwork();
                } else {
                    requestChannelsFromNetwork();
                }
            }
        }).start();

    }

    /**
     * Returns the latest list. A load puts a new list in its place, so a list once returned is
     * never refilled under its reader.
     */
    public List<TitleInfo> getChannelList() {
        return channelList;
    }

    /**
     * 读取缓存频道的列表
     */
    private List<TitleInfo> readCachedChannels(Context c) {
        List<TitleInfo> list = null;
        try {
            // Any exception from the read is logged and yields null, which loadChannelsAsync
            // treats like an empty cache.
            list = (List<TitleInfo>) FileCache.read(c, cacheKey, "mini_news_channel_list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 请求频道列表
     */
    private void requestChannelsFromNetwork() {
        try {
            new TitleListLoader().loadTitles(null, new ChannelListSubscriber());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ChannelListSubscriber extends BaseAsyncTask<List<TitleInfo>> {

        List<TitleInfo> channels;

        @Override
        public boolean doInBackground(List<TitleInfo> t) {
            // Only stores the delivered list; onCompleted decides whether to publish it or report
            // failure.
            channels = t;
            return false;
        }

        @Override
        public void onCompleted() {

            if (channels != null && channels.size() > 0) {
                channelList = new ArrayList<>(channels);
                // 缓存频道列表
                FileCache.write(context, channelList, cacheKey, "mini_news_channel_list");
                notifyChannelsLoaded();
            } else {

                notifyChannelsFailed();
            }
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            notifyChannelsFailed();
        }
    }
    /**
     * 频道列表加载成功
     */
    private void notifyChannelsLoaded() {
        NotifyObservable.getInstance().postCode(25);
    }

    /**
     * 频道请求失败
     */
    private void notifyChannelsFailed() {
        NotifyObservable.getInstance().postCode(26);
    }
}

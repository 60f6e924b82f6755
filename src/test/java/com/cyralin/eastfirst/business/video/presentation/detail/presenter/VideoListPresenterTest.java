/*
 * Tests how the video list presenter picks a page mode from saved paging state and its save time,
 * and which paging values it sends to the backend. The state is written straight into preferences
 * under the keys the presenter reads, and a recording VideoListView turns each presenter call into
 * a short label, so a whole sequence of calls is compared as one list. Requests go to a local
 * BackendStub, and io work runs in place, so one idle of the main looper delivers each answer.
 */
package com.cyralin.eastfirst.business.video.presentation.detail.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.video.domain.model.impl.VideoModelImpl;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.fragemnt.VideoListView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VideoListPresenterTest {

    /**
     * An hour in milliseconds, used to date the saved state relative to now.
     */
    private static final long HOUR = 60 * 60 * 1000L;

    private BackendStub stub;
    private Context context;
    private final TitleInfo channel = new Gson().fromJson("{\"type\":\"video\",\"name\":\"视频\"}", TitleInfo.class);
    private final List<String> shown = new ArrayList<>();

    /** Records what the presenter shows. */
    private final VideoListView view = new VideoListView() {
        public void showRefreshing() { shown.add("refreshing"); }
        public void setNews(List<NewsEntity> list) { shown.add("cached " + list.size()); }
        public void prependNews(List<NewsEntity> list) { shown.add("newer " + list.size()); }
        public void replaceNews(List<NewsEntity> list) { shown.add("replaced " + list.size()); }
        public void appendNews(List<NewsEntity> list) { shown.add("older " + list.size()); }
        public void showUpEmpty() { shown.add("no newer"); }
        public void showRefreshEmpty() { shown.add("empty"); }
        public void showDownEmpty() { shown.add("no older"); }
        public void showUpFailed() { shown.add("newer failed"); }
        public void showRefreshFailed() { shown.add("refresh failed"); }
        public void showDownFailed() { shown.add("older failed"); }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Saves paging state as the presenter reads it: the start and newest item keys, list indices
     * and page numbers per direction, plus the time it was saved, which decides whether the cache
     * counts as fresh.
     */
    private void savedPaging(long savedAt) {
        PreferenceUtils.putString(context, "video_param_key_video", "{\"startKey\":\"v4020\",\"newsKey\":\"v4001\","
                + "\"upIdx\":20,\"downIdx\":0,\"upPageNumber\":2,\"downPageNumber\":-1}");
        PreferenceUtils.putLong(context, "videovideoValidTime", savedAt);
    }

    @Test
    public void aStaleCacheRefreshesTheWholeListAFreshOneAsksForNewerItems() {
        savedPaging(System.currentTimeMillis() - 4 * HOUR);
        VideoListPresenter stale = new VideoListPresenter(context, channel, view);
        // Saved four hours ago the state is stale, so the mode is 0, a whole-list refresh.
        assertEquals(0, stale.computePageMode());

        savedPaging(System.currentTimeMillis() - HOUR);
        VideoListPresenter fresh = new VideoListPresenter(context, channel, view);
        // Saved one hour ago it is still fresh, so the mode is 1, asking for newer items; the
        // cutoff lies between one and four hours.
        assertEquals(1, fresh.computePageMode());
        fresh.loadUpPage();
        shadowOf(Looper.getMainLooper()).idle();
        BackendStub.Request asked = stub.received("/app_video/getvideos").get(0);
        // The newer request sends pgnum -1 and the saved newsKey as newkey; the stub has nothing
        // newer, so the view hears only "no newer".
        assertEquals("-1", asked.param("pgnum"));
        assertEquals("v4001", asked.param("newkey"));
        assertEquals("[no newer]", shown.toString());

        fresh.loadDownPage();
        shadowOf(Looper.getMainLooper()).idle();
        // The older request asks for page 2, and the six items served are appended.
        assertEquals("2", stub.received("/app_video/getvideos").get(1).param("pgnum"));
        assertEquals("[no newer, older 6]", shown.toString());
    }

    @Test
    public void anEmptyCachedListStartsARefresh() {
        // Caches an empty list with paging keys and marks it saved just now, so the cache is fresh
        // but empty; loadVideos(false) must still start a refresh.
        new VideoModelImpl().cacheVideos(new ArrayList<NewsEntity>(), channel, "v4020", "v4001");
        PreferenceUtils.putLong(context, "videovideoValidTime", System.currentTimeMillis());
        new VideoListPresenter(context, channel, view).loadVideos(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[refreshing]", shown.toString());
    }
}

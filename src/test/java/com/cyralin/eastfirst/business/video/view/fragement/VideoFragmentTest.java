/*
 * Tests the video channel fragment, hosted in a plain FragmentActivity, against a local
 * BackendStub: first load, load-more, pull-down refresh, cache reuse, a failed load, inline
 * playback, served ads, clearing the channel and the download promo. Row data is read through the
 * adapter that the list's HeaderViewListAdapter wraps, while banner text is collected by walking
 * the visible views built for outer position 0. Player, ad pool and favorites singletons are
 * cleared before and after each test, and io work runs in place so a few looper idles deliver each
 * answer.
 */
package com.cyralin.eastfirst.business.video.view.fragement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.cyralin.eastfirst.business.ad.VideoPlayAdManager;
import com.cyralin.eastfirst.business.ad.view.VideoDownloadWebViewActivity;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.presentation.adapter.VideoAdapter;
import com.cyralin.eastfirst.business.video.view.widget.ijkplayer.IjkVideoView;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.support.FavoritesManagerTest;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private BackendStub stub;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        FavoritesManagerTest.resetSingletons();
        // Drops the shared player so this test's activity gets its own.
        resetPlayer();
        // No ad pool kept from an earlier test's application.
        ReflectionHelpers.setStaticField(VideoPlayAdManager.class, "instance", null);
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        FavoritesManagerTest.resetSingletons();
        resetPlayer();
    }

    /**
     * Sets VideoPlayerManager's static instance to null through reflection; public and static so
     * other tests can call it.
     */
    public static void resetPlayer() throws Exception {
        java.lang.reflect.Field f = VideoPlayerManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Idles the main looper five times, since a task run by one idle can post further tasks.
     */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The video channel as a channel pager shows it. */
    private VideoFragment open() {
        // Each call builds a new activity and fragment, so calling it twice plays a second visit
        // while whatever the first visit cached remains.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TitleInfo titleInfo = new Gson().fromJson("{\"type\":\"video\",\"name\":\"视频\"}", TitleInfo.class);
        VideoFragment fragment = new VideoFragment(activity, titleInfo);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        idle();
        return fragment;
    }

    static ListAdapter rows(XListView list) {
        // The XListView wraps the video adapter in a HeaderViewListAdapter for its header and
        // footer, so counts and items here exclude those rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Collects the texts of TextViews depth first, skipping any view that is not VISIBLE together
     * with everything below it, so it returns only what the screen shows.
     */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts shown in the list's header (the banner under the pull-down header). */
    static List<String> banner(XListView list) {
        // Outer position 0 is the list header, where the update banner appears.
        return shownTexts(list.getAdapter().getView(0, null, list));
    }

    /**
     * Builds the update banner: the app name followed by the update pattern filled with the count,
     * so update(20) is the text after a 20-item load.
     */
    private String update(int count) {
        return activity.getString(R.string.app_name) + activity.getString(R.string.ss_pattern_update, count + "");
    }

    @Test
    public void theChannelLoadsThenPagesOnPullDownAndLoadMore() {
        VideoFragment fragment = open();
        XListView list = (XListView) fragment.getView().findViewById(R.id.videolistView);
        // The first page gives 20 videos, and the banner reports 20.
        assertEquals(20, rows(list).getCount());
        assertTrue(banner(list).contains(update(20)));

        // The outer adapter's last position is the footer; clicking it loads page 2 from start key
        // v4020, giving 26 rows.
        list.getAdapter().getView(list.getCount() - 1, null, list).performClick();
        idle();
        assertEquals(26, rows(list).getCount());
        BackendStub.Request more = stub.received("/app_video/getvideos").get(1);
        assertEquals("2", more.param("pgnum"));
        assertEquals("v4020", more.param("startkey"));

        list.autoRefresh();
        idle();
        // A refresh with nothing new shows the have-a-rest text in the banner.
        assertTrue(banner(list).contains(activity.getString(R.string.ss_have_a_rest)));

        // Puts a new video ahead of the stub's list, so the next refresh finds exactly one newer
        // item.
        JsonArray videos = new JsonArray();
        JsonObject fresh = new Gson().fromJson("{\"id\":\"v5000\",\"type\":\"video\",\"topic\":\"新上传\","
                + "\"url\":\"" + stub.url() + "/a/v5000.html\"}", JsonObject.class);
        videos.add(fresh);
        videos.addAll(stub.data().getAsJsonArray("videos"));
        stub.data().add("videos", videos);
        list.autoRefresh();
        idle();
        assertEquals("新上传", ((NewsEntity) rows(list).getItem(0)).getTopic());
        // The new item comes first, followed by a divider row, and the banner reports 1.
        assertEquals("divider_flag", ((NewsEntity) rows(list).getItem(1)).getType());
        assertTrue(banner(list).contains(update(1)));
    }

    @Test
    public void aSecondVisitShowsTheCachedListWithoutAsking() {
        open();
        VideoFragment again = open();
        XListView list = (XListView) again.getView().findViewById(R.id.videolistView);
        assertEquals(20, rows(list).getCount());
        // The second visit shows 20 rows, though the stub saw only the first visit's request.
        assertEquals(1, stub.received("/app_video/getvideos").size());
    }

    @Test
    public void aFailedFirstLoadShowsTheNetworkError() {
        // Loopback port 1 has nothing listening in this setup, so the first load fails.
        ApiServiceFactory.setBackendUrl("http://127.0.0.1:1");
        VideoFragment fragment = open();
        View page = fragment.getView();
        // The loading view stays visible with the no-network text, and the connect-failed text is
        // shown somewhere on the page.
        assertEquals(View.VISIBLE, page.findViewById(R.id.videoloadingView).getVisibility());
        assertEquals(activity.getString(R.string.loading_view_no_network),
                ((TextView) page.findViewById(R.id.videoloadingView)).getText().toString());
        assertTrue(shownTexts(page).contains(activity.getString(R.string.net_connect_failed)));
    }

    @Test
    public void tappingAVideoPlaysItInItsRow() {
        VideoFragment fragment = open();
        XListView list = (XListView) fragment.getView().findViewById(R.id.videolistView);
        // Outer position 1 is the first video, position 0 being the header; subtracting the first
        // visible position turns it into a child index.
        View row = list.getChildAt(1 - list.getFirstVisiblePosition());
        VideoAdapter.ViewHolder holder = (VideoAdapter.ViewHolder) row.getTag();
        row.findViewById(R.id.iv_video_image).performClick();
        idle();

        IjkVideoView player = VideoPlayerManager.getInstance(activity).getPlayerView();
        // Playback is inline: the shared player view is placed in the tapped row holder's
        // container.
        assertSame(holder.container, player.getParent());
        assertEquals(stub.url() + "/v/v4001.mp4", shadowOf(player).getVideoURIString());
        assertTrue(player.isPlaying());
        assertNotNull(stub.received("/getwapdata/videoact").get(0));
        // Starting playback reports a play action to /getwapdata/videoact.
        assertEquals("play", stub.received("/getwapdata/videoact").get(0).param("act"));
    }

    @Test
    public void aServedAdRowOpensTheAdsPageAndReportsItsClick() throws Exception {
        // Turns on the preference switch for served ads in the video list.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "profit_ori_xxl", true);
        VideoFragment fragment = open();
        XListView list = (XListView) fragment.getView().findViewById(R.id.videolistView);
        int ad = -1;
        // Ads arrive off the main thread, so the loop idles, sleeps and scans the rows for isadv
        // "1", up to about five seconds.
        for (int i = 0; i < 500 && ad < 0; i++) {
            idle();
            Thread.sleep(10);
            for (int row = 0; row < rows(list).getCount(); row++) {
                if ("1".equals(((NewsEntity) rows(list).getItem(row)).getIsadv())) {
                    ad = row;
                }
            }
        }
        NewsEntity entity = (NewsEntity) rows(list).getItem(ad);
        // Tapping an ad row's title opens the ad's download web page with its entity.
        rows(list).getView(ad, null, list).findViewById(R.id.tv_video_title).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDownloadWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ad2", ((NewsEntity) opened.getSerializableExtra("adNewsEntity")).getAdv_id());
        // The click report is sent off the main thread, so the loop only sleeps while it waits.
        for (int i = 0; i < 500 && stub.received("/dspdatalog/appclick").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(entity.getAdv_id(), stub.received("/dspdatalog/appclick").get(0).param("adv_id"));
    }

    @Test
    public void clearingTheChannelMakesTheNextPullDownReloadItWhole() {
        VideoFragment fragment = open();
        XListView list = (XListView) fragment.getView().findViewById(R.id.videolistView);
        // Posting code 166 through NotifyObservable must leave the list with no rows.
        NotifyObservable.getInstance().postCode(166);
        idle();
        assertEquals(0, rows(list).getCount());

        // After clearing, the next pull-down asks for page 1 with an empty start key and loads all
        // 20 rows again.
        list.autoRefresh();
        idle();
        BackendStub.Request asked = stub.received("/app_video/getvideos").get(1);
        assertEquals("1", asked.param("pgnum"));
        assertEquals("", asked.param("startkey"));
        assertEquals(20, rows(list).getCount());
    }

    @Test
    public void thePromoIconOpensTheDownloadDialogWhichFetchesTheApp() throws Exception {
        // These two preferences show the promo icon and point its download at the stub.
        PreferenceUtils.putBoolean(RuntimeEnvironment.getApplication(), "east_is_open", true);
        PreferenceUtils.putString(RuntimeEnvironment.getApplication(), "east_apk_url", stub.url() + "/apk/app.apk");
        VideoFragment fragment = open();
        View icon = fragment.getView().findViewById(R.id.iv_east_down);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_east_apk_ok).performClick();
        // The download runs off the main thread, so the loop sleeps and idles up to 50 × 100 ms
        // until the stub sees the apk request.
        for (int i = 0; i < 50 && stub.received("/apk/app.apk").isEmpty(); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(1, stub.received("/apk/app.apk").size());
    }
}

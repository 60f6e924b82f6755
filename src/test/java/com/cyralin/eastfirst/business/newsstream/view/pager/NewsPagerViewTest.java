/*
 * End-to-end tests of the home screen's news feed against a local HTTP backend from BackendStub,
 * whose base URL is handed to ApiServiceFactory before the activity starts. Each test builds
 * MainActivity, takes the NewsPagerView that is the first child of content_layout, and waits until
 * there are four channel tabs and eight rows on the first page. The helpers walk the view tree:
 * channel tabs, one XListView per channel page, the NewsListAdapter inside each list's header
 * wrapper, and texts, which flattens text views into '|'-joined strings. The tests tap rows, tabs,
 * the footer and the refresh divider, then check both the screen and the requests the backend
 * recorded.
 */
package com.cyralin.eastfirst.business.newsstream.view.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.AdPool;
import com.cyralin.eastfirst.business.ad.AdHelper;
import com.cyralin.eastfirst.business.ad.ListAdManager;
import com.cyralin.eastfirst.business.channel.ChannelListManager;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.business.video.view.fragement.VideoFragment;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class NewsPagerViewTest {

    private BackendStub stub;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private NewsPagerView pager;
    /**
     * Set only by the test that opens the video channel, so teardown can unregister it.
     */
    private Fragment video;

    @Before
    public void openFeed() throws Exception {
        // A fresh backend per test; its URL must be set before the activity is built so the first
        // feed requests reach it.
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // The channel list comes from a process-wide instance, so it is emptied here to keep
        // channels from an earlier test out of this feed.
        ChannelListManager.getInstance(AppUtils.getContext()).getChannelList().clear();
        // No list ad manager (nor AdHelper, which renews it) kept from an earlier test's application.
        ReflectionHelpers.setStaticField(ListAdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdHelper.class, "instance", null);
        // The home screen adds the feed to its content.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pager = (NewsPagerView) ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildAt(0);
        // The counts come from the backend's data: four channels, and eight news items on the
        // first page.
        waitFor(() -> tabs().getChildCount() == 4 && adapter(0) != null && adapter(0).getCount() == 8);
    }

    @After
    public void closeFeed() {
        // The video list keeps listening after its screen is gone.
        NotifyObservable.getInstance().deleteObserver((Observer) video);
        // Lifecycle steps run in order pause, stop, destroy before the backend URL is cleared and
        // the server stopped.
        controller.pause().stop().destroy();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Polls the condition for up to 30 seconds, idling the main looper each round so results
     * posted to the UI thread get handled, and sleeping 10 ms so background requests can progress.
     * The condition is checked before the timeout, so one that becomes true on the last round
     * still passes; otherwise the test fails with "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private LinearLayout tabs() {
        return (LinearLayout) pager.findViewById(R.id.ll_channel_tabs);
    }

    /**
     * Channel pages are children of fl_channel_pages in tab order. Returns null while a page has
     * not been added yet, which the waitFor conditions rely on when a tab is first opened.
     */
    private XListView list(int page) {
        ViewGroup pages = (ViewGroup) pager.findViewById(R.id.fl_channel_pages);
        return page < pages.getChildCount() ? (XListView) pages.getChildAt(page) : null;
    }

    private NewsListAdapter adapter(int page) {
        ListView list = list(page);
        // XListView wraps its adapter in a HeaderViewListAdapter to hold the header and footer
        // views, so the feed's own adapter is unwrapped here.
        return list == null ? null : (NewsListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Depth-first: a TextView contributes its text plus '|', a ViewGroup the texts of its children
     * in order, and any other view nothing. The tab strip therefore reads "推荐|社会|娱乐|视频|".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    private View row(int position) {
        // Builds a new row view each time (convertView is null), with the listeners the adapter
        // sets, so clicks on it reach the feed's handlers.
        return adapter(0).getView(position, null, list(0));
    }

    @Test
    public void feedShowsChannelTabsAndEveryRowKind() {
        assertEquals("推荐|社会|娱乐|视频|", texts(tabs()));
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter(0).getCount(); i++) {
            types.add(adapter(0).getItemViewType(i));
            NewsEntity entity = (NewsEntity) adapter(0).getItem(i);
            // The topic is the failure message, so a failing assertion names the row whose view
            // lacks its title.
            assertTrue(entity.getTopic(), texts(row(i)).contains(entity.getTopic() + "|"));
        }
        // text, 1-2 pictures, 3 pictures, big picture, big video, small video
        assertEquals("[1, 2, 0, 3, 6, 7, 1, 2]", types.toString());
        // The first page request carries the first tab's channel type.
        assertEquals("toutiao", stub.received("/appsearch").get(0).param("type"));
    }

    private Intent tap(int position) {
        // Reset before every tap so the gap the throttle measures is large, and taps made one
        // after another in a loop are not treated as repeats.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", -800L);
        row(position).performClick();
        // Returns and consumes the next started intent, so each tap in a loop reads its own
        // intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowTapsOpenTheirScreensAndCloseRemovesTheRow() throws Exception {
        // Pairs of row position and a fragment of the expected screen's class name.
        String[][] expected = {{"2", "NewsDetail"}, {"6", "NewsTopicActivity"},
                {"7", "NewsDetailImageNewsActivity"}, {"4", "VideoDetailActivity"}};
        for (String[] tapAt : expected) {
            int position = Integer.parseInt(tapAt[0]);
            NewsEntity entity = (NewsEntity) adapter(0).getItem(position);
            Intent intent = tap(position);
            assertTrue(intent.getComponent().getClassName(), intent.getComponent().getShortClassName().contains(tapAt[1]));
            TopNewsInfo info = (TopNewsInfo) intent.getSerializableExtra("topNewsInfo");
            assertEquals(entity.getUrl(), info.getUrl());
            assertEquals("toutiao", intent.getStringExtra("type"));
            assertEquals("toutiao", intent.getStringExtra("from"));
            // The index extra is one-based: a tap at position 2 sends "3".
            assertEquals(String.valueOf(position + 1), intent.getStringExtra("index"));
        }

        NewsEntity closed = (NewsEntity) adapter(0).getItem(2);
        // The row leaves the adapter at once (8 to 7, checked without waiting), while the close
        // report reaches the backend asynchronously, hence the waitFor.
        row(2).findViewById(R.id.iv_close).performClick();
        assertEquals(7, adapter(0).getCount());
        waitFor(() -> !stub.received("/newsoperate/close").isEmpty());
        assertEquals(closed.getUrl(), stub.received("/newsoperate/close").get(0).param("url"));
    }

    @Test
    public void anotherChannelAndLoadMoreFetchTheirPages() throws Exception {
        // Tab 1 opens the second channel; its page is added and loaded with three rows, and the
        // first channel's list is hidden.
        tabs().getChildAt(1).performClick();
        waitFor(() -> adapter(1) != null && adapter(1).getCount() == 3);
        assertEquals("老街改造完成 居民回迁", ((NewsEntity) adapter(1).getItem(0)).getTopic());
        assertEquals(View.GONE, list(0).getVisibility());

        // The video channel shows the video list.
        tabs().getChildAt(3).performClick();
        // Idling lets the fragment transaction commit before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        video = activity.getSupportFragmentManager().findFragmentById(R.id.fl_video_page);
        assertTrue(video instanceof VideoFragment);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.fl_video_page).getVisibility());

        tabs().getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list(0).getVisibility());
        assertEquals(View.GONE, pager.findViewById(R.id.fl_video_page).getVisibility());
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list(0).getAdapter();
        // HeaderViewListAdapter counts headers, then items, then footers, so the last position is
        // the load-more footer; clicking it fetches the next page, taking the count from 8 to 12.
        wrapped.getView(wrapped.getCount() - 1, null, list(0)).performClick();
        waitFor(() -> adapter(0).getCount() == 12);
        assertEquals("社区便民服务再升级", ((NewsEntity) adapter(0).getItem(8)).getTopic());
        List<BackendStub.Request> pages = stub.received("/appsearch");
        // The next page is asked for with the last loaded row's id, taken from its URL: the regex
        // keeps the word before ".html", so a URL ending "/n1008.html" gives "n1008".
        assertEquals(((NewsEntity) adapter(0).getItem(7)).getUrl().replaceAll(".*/(\\w+)\\.html", "$1"),
                pages.get(pages.size() - 1).param("startkey"));
    }

    private NewsEntity item(int position) {
        return (NewsEntity) adapter(0).getItem(position);
    }

    /**
     * startkey of the most recent /appsearch request.
     */
    private String lastKey() {
        List<BackendStub.Request> pages = stub.received("/appsearch");
        return pages.get(pages.size() - 1).param("startkey");
    }

    private void loadMore() {
        HeaderViewListAdapter wrapped = (HeaderViewListAdapter) list(0).getAdapter();
        wrapped.getView(wrapped.getCount() - 1, null, list(0)).performClick();
    }

    @Test
    public void pullDownPutsNewerRowsAboveTheRefreshedHereDividerAndLoadMoreKeepsItsKey() throws Exception {
        // A news item newer than the rows shown comes in.
        JsonObject fresh = stub.data().getAsJsonArray("news").get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("id", "n1000");
        fresh.addProperty("topic", "早间新闻快报");
        JsonArray news = new JsonArray();
        news.add(fresh);
        news.addAll(stub.data().getAsJsonArray("news"));
        // The new item is placed before the existing ones so the next /appsearch answer starts
        // with it.
        stub.data().add("news", news);

        list(0).autoRefresh();
        // 10 rows: the new item, the refresh divider, and the 8 earlier rows.
        waitFor(() -> adapter(0).getCount() == 10);
        // The pull-down request's startkey is the id of the row that was on top before the
        // refresh.
        assertEquals("n1001", lastKey());
        assertEquals("早间新闻快报", item(0).getTopic());
        assertEquals(5, adapter(0).getItemViewType(1));
        assertEquals("冬至将至 各地迎来降温", item(2).getTopic());
        String[] refreshed = AppUtils.formatRefreshTime(System.currentTimeMillis()).split(" ");
        // The divider's text starts with the first space-separated part of formatRefreshTime for
        // the current time.
        assertTrue(texts(row(1)).startsWith(refreshed[0] + "|"));

        loadMore();
        // Load-more keys off the last real row ("n1008"), not the divider, and adds four rows.
        waitFor(() -> adapter(0).getCount() == 14);
        assertEquals("n1008", lastKey());

        // A tap on the divider asks for what is newer than the top row.
        int asked = stub.received("/appsearch").size();
        row(1).performClick();
        waitFor(() -> stub.received("/appsearch").size() == asked + 1);
        assertEquals("1", stub.received("/appsearch").get(asked).param("pull"));
        assertEquals("n1000", lastKey());
    }

    @Test
    public void servedListAdsShowInTheNextPageAndReportShowAndClick() throws Exception {
        // The ad switch is on, as the stand-in's ad config sets it at start, and the pool is filled.
        PreferenceUtils.putBoolean(activity, "profit_ori_xxl", true);
        ListAdManager.getInstance(activity).preloadAd(activity, null, "ALIST", 101);
        // Reads the manager's private listAdHelper pool, which is filled asynchronously, so the
        // test waits until it holds two ads.
        AdPool pool = ReflectionHelpers.getField(ListAdManager.getInstance(activity), "listAdHelper");
        waitFor(() -> pool.size() == 2);

        loadMore();
        // 12 news rows plus the two pooled ads make 14; the ads are placed at positions 9 and 11.
        waitFor(() -> adapter(0).getCount() == 14);
        assertEquals("ad1", item(11).getAdv_id());
        NewsEntity ad = item(9);
        assertEquals("ad3", ad.getAdv_id());
        assertEquals(4, adapter(0).getItemViewType(9));
        // Building the ad row is what the show report follows, so the wait for /dspdatalog/appshow
        // comes after it.
        assertTrue(texts(row(9)).contains(ad.getTopic() + "|"));
        waitFor(() -> stub.received("/dspdatalog/appshow").size() == 1);
        assertEquals("ad3", stub.received("/dspdatalog/appshow").get(0).param("adv_id"));

        // Tapping the ad row starts a screen with the ad's URL and sends one click report with its
        // adv_id.
        assertEquals(ad.getUrl(), tap(9).getStringExtra("url"));
        waitFor(() -> stub.received("/dspdatalog/appclick").size() == 1);
        assertEquals("ad3", stub.received("/dspdatalog/appclick").get(0).param("adv_id"));
    }
}

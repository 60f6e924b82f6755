/*
 * Checks ListAdManager and VideoPlayAdManager against a BackendStub that ApiServiceFactory is
 * pointed at before each test. List ads stay off until the preference profit_ori_xxl is true; once
 * ads are preloaded, sendStatistics puts pooled ads into a page of news items. For video play ads,
 * only the last listener registered for a position is called, and showing the ad sends a report to
 * /dspdatalog/appshow.
 */
package com.cyralin.eastfirst.business.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.ad.bean.DspAdStatistToServerParams;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ListAdManagerTest {

    private BackendStub stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        context = RuntimeEnvironment.getApplication();
        // Each test is a fresh process: no manager kept from an earlier test's application.
        for (Class<?> manager : new Class<?>[]{ListAdManager.class, VideoPlayAdManager.class}) {
            // Setting each manager's static instance to null makes getInstance build a new one for
            // this test's application; a class without that field makes setUp fail.
            java.lang.reflect.Field instance = manager.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, so at least about 5
        // s; the condition is then checked once more for the assertion.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static List<NewsEntity> page(int size) {
        List<NewsEntity> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // The items are left blank, so any adv_id in the page comes from an inserted ad.
            NewsEntity news = new NewsEntity();
            list.add(news);
        }
        return list;
    }

    @Test
    public void preloadedListAdsGoIntoThePageAtTheirIndex() throws Exception {
        ListAdManager manager = ListAdManager.getInstance(context);
        // Off until the ad config turns the list ads on.
        manager.preloadAd(context, null, "ALIST", 101);
        shadowOf(Looper.getMainLooper()).idle();
        // With the flag unset, no request reaches /admethod/appad even after the looper idles.
        assertEquals(0, stub.received("/admethod/appad").size());

        PreferenceUtils.putBoolean(context, "profit_ori_xxl", true);
        manager.preloadAd(context, null, "ALIST", 101);
        waitUntil(() -> stub.received("/admethod/appad").size() == 1);
        assertEquals("ALIST", stub.received("/admethod/appad").get(0).param("adtype"));

        final List<NewsEntity> list = page(3);
        DspAdStatistToServerParams params = new DspAdStatistToServerParams();
        params.setFrom("toutiao");
        params.setNewstype("toutiao");
        // sendStatistics is called again on every round until the pool has an ad to give; the
        // three blank items grow to five, and index 3 holds ad1.
        waitUntil(() -> {
            manager.sendStatistics(list, false, params);
            return list.size() == 5;
        });
        NewsEntity ad = list.get(3);
        assertEquals("ad1", ad.getAdv_id());
        assertNotNull(ad.getGlAdTag());
        // Each pooled ad goes into one page only.
        manager.sendStatistics(list, false, params);
        assertEquals(5, list.size());
    }

    @Test
    public void videoPlayAdsReachTheLatestListenerOfAPosition() throws Exception {
        PreferenceUtils.putBoolean(context, "profit_ori_xxl", true);
        final List<Boolean> first = new ArrayList<>();
        final List<Boolean> second = new ArrayList<>();
        VideoPlayAdManager manager = VideoPlayAdManager.getInstance(context);
        manager.loadNamedAd(context, "videoplay", "video", "null", "1", "AVIDEOPLAY", 101, first::add);
        // Both calls use the same position; the first listener receives nothing, and the second
        // gets two callbacks, the first of them TRUE.
        manager.loadNamedAd(context, "videoplay", "video", "null", "1", "AVIDEOPLAY", 101, second::add);
        waitUntil(() -> second.size() == 2);
        assertTrue(first.isEmpty());
        assertEquals(Boolean.TRUE, second.get(0));
        List<NewsEntity> list = page(2);
        // With the flag set to true, the two items grow to four, and the first entry is still a
        // news item without an adv_id.
        manager.sendStatistics(list, true, new DspAdStatistToServerParams());
        assertEquals(4, list.size());
        assertNull(list.get(0).getAdv_id());
        waitUntil(() -> stub.received("/dspdatalog/appshow").size() == 1);
        assertEquals("ad2", stub.received("/dspdatalog/appshow").get(0).param("adv_id"));
    }
}

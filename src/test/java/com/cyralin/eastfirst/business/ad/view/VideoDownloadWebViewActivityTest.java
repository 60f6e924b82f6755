/*
 * Drives a video-slot download ad end to end under Robolectric against a local BackendStub server.
 * The ad is fetched from the ad endpoint and opened through NewsNavigator, and its download button
 * is tapped until the APK is on disk and an installer intent is started. setUp points
 * ApiServiceFactory at a fresh stub and resets two static fields before each test, and tearDown
 * stops the stub. waitUntil pumps the main looper while background work finishes, and stubApk
 * supplies the bytes the downloaded file must equal.
 */
package com.cyralin.eastfirst.business.ad.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.business.ad.AdDownloadManager;
import com.cyralin.eastfirst.business.ad.layout.LargerADShowBtnView;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.AdModel;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class VideoDownloadWebViewActivityTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The clock starts over in each test; a tap kept from an earlier test must not throttle.
        java.lang.reflect.Field lastClick = ClickThrottle.class.getDeclaredField("lastClickTime");
        // A null receiver in setLong and set makes these reflective writes act on the static field
        // itself.
        lastClick.setAccessible(true);
        lastClick.setLong(null, -1000);
        // Clears AdDownloadManager's static instance field so an object created in an earlier test
        // is not reached through it.
        java.lang.reflect.Field instance = AdDownloadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper before each 10 ms sleep so that callbacks
     * posted by background work run; this bounds the wait near five seconds. One more idle after
     * the loop delivers anything posted meanwhile, and then the assert fails with "timed out" if
     * the condition still does not hold. Example: if the condition is true on the third check,
     * there are two idle-and-sleep rounds, then the final idle, then a pass.
     */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The download ad the ad server hands out for a video slot. */
    private NewsEntity videoAd(Activity activity) throws InterruptedException {
        final List<NewsEntity> ads = new ArrayList<>();
        new AdModel(activity).getAdFromServer("videoplay", "toutiao", "null", "1", "AVIDEOPLAY", 101,
                new BaseAsyncTask<InformationEntity>() {
                    @Override
                    public void onNext(InformationEntity entity) {
                        // Only entries whose isdsp equals "1" are kept; calling equals on the
                        // literal means an entry with a null isdsp is skipped rather than
                        // throwing.
                        for (NewsEntity ad : entity.getData()) {
                            if ("1".equals(ad.getIsdsp())) {
                                ads.add(ad);
                            }
                        }
                    }
                });
        // Returns the first kept entry; if none arrives, waitUntil fails the test before get(0) is
        // reached.
        waitUntil(() -> !ads.isEmpty());
        return ads.get(0);
    }

    @Test
    public void buttonWalksTheAdThroughDownloadToInstall() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        final NewsEntity ad = videoAd(home);
        // The navigator call must start an activity. The test takes that intent from the home
        // activity's shadow and builds VideoDownloadWebViewActivity from it, so the page sees
        // exactly the extras the navigator set.
        NewsNavigator.openAdVideoDetail(home, new TopNewsInfo(), false, "1", "toutiao", "video", false, ad);
        Intent intent = shadowOf(home).getNextStartedActivity();
        final VideoDownloadWebViewActivity page =
                Robolectric.buildActivity(VideoDownloadWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.curlWebView);
        // The page's WebView must have loaded the ad's own url last.
        assertEquals(ad.getUrl(), shadowOf(webView).getLastLoadedUrl());

        final LargerADShowBtnView button = page.findViewById(R.id.ad_show_btn);
        final AdDownloadManager manager = AdDownloadManager.getInstance(page);
        assertFalse(manager.isApkDownloaded(ad));
        // The first tap starts the download; state 2 is checked at once, before the looper runs
        // any posted message.
        button.performClick();
        assertEquals(2, button.getState());
        // The button follows the download's messages until the APK is in place.
        waitUntil(() -> button.getState() == 4);
        assertTrue(manager.isApkDownloaded(ad));
        // Rebuilds the expected path as the manager's downloadDir plus AppInfo.toFileName of the
        // download URL plus ".apk".
        File apk = new File(AdDownloadManager.downloadDir, AppInfo.toFileName(ad.getDownloadurl()) + ".apk");
        assertArrayEquals(stubApk(), Files.readAllBytes(apk.toPath()));
        // Exactly one request for the APK path shows the file was fetched a single time.
        assertEquals(1, stub.received("/apk/weather.apk").size());

        // Advances the main looper clock three seconds before the second tap. With the APK
        // present, that tap must start an ACTION_VIEW intent on the application whose type is the
        // package-archive MIME type and whose data path is the downloaded file, and the button
        // stays in state 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        button.performClick();
        Intent install = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals(4, button.getState());
    }

    /**
     * Loads Robolectric's test_config.properties from the classpath and returns the bytes of the
     * file named by its android_resource_apk property; these are the bytes the test expects the
     * download to match.
     */
    private byte[] stubApk() throws Exception {
        java.util.Properties config = new java.util.Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        return Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
    }
}

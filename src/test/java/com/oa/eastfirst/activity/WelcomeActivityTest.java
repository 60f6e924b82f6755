/*
 * Robolectric tests that drive the splash screen, WelcomeActivity, against a backend stub. Before
 * each test a fresh stub is started, ApiServiceFactory is pointed at it, and statics left by
 * earlier tests are reset; then the activity is built and brought up with setup(). The two-second
 * hand-off is tested by advancing the paused main looper with idleFor. Work that goes through the
 * network is waited for with await, which idles the looper in a loop until a condition holds.
 * Checks cover the started intents, stored preferences, files, view visibility and the requests
 * the stub recorded; the ad tests start the activity twice, the first start storing the ad switch
 * the second one needs.
 */
package com.oa.eastfirst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.newsdetail.data.preload.NewsDetailPreloader;
import com.cyralin.eastfirst.business.newsstream.manager.PollingConfigWorker;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.presentation.comment.AdPresenter;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.fasteastnews.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Started fresh before each test and stopped after it, so requests recorded in one test never
     * show up in the next.
     */
    private BackendStub stub;
    private Application app;

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        app = RuntimeEnvironment.getApplication();
        // A static, set before every test so each one starts from the same ad interval whatever an
        // earlier test left in it.
        AdPresenter.adInterval = 3;
        // An earlier test's polling answer moves the first poll of this one back.
        ReflectionHelpers.setStaticField(PollingConfigWorker.class, "mInstance", null);
    }

    @After
    public void stopBackend() {
        // Undoes the setBackendUrl of startBackend before the stub goes away.
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Runs the main-looper tasks due now before each check, so callbacks posted from background
     * threads get delivered. It gives up after 30 000 ms of wall-clock time and fails with the
     * label and everything the stub received, which shows which requests did arrive.
     */
    private void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("waited for " + what + " " + stub.received());
            }
            // The pause lets the background threads doing the network calls move on between
            // checks.
            Thread.sleep(20);
        }
    }

    private WelcomeActivity start(Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the activity's start-up
        // code has run by the time this returns.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    @Test
    public void theSplashOpensTheHomeScreenAfterTwoSecondsWithItsExtrasAndRunsTheStartUp() throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://news.example/a.html");
        WelcomeActivity splash = start(new Intent(app, WelcomeActivity.class)
                .putExtra("IntentTag", 1).putExtra("IntentExtraBundle", bundle));

        // The hand-off is timed at two seconds: nothing is started at 1.9 s, and the next 0.2 s
        // (2.1 s in all) crosses the mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // read only once.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("IntentTag", 0));
        assertEquals("https://news.example/a.html", main.getBundleExtra("IntentExtraBundle").getString("url"));
        assertTrue(splash.isFinishing());
        // The first open is recorded once.
        assertFalse(PreferenceUtils.getBoolean(app, "is_app_first_open", true));
        assertTrue(PreferenceUtils.getLong(app, "days", 0L) > 0);
        // The start-up work reached the backend: channels, polling settings, ad switches, and the
        // screen-ad rule (kept under its address, its interval in seconds applied).
        await(() -> !stub.received("/columns02").isEmpty() && !stub.received("/polling/config").isEmpty()
                && !stub.received("/global/config").isEmpty() && !stub.received("/jpush/status").isEmpty(), "start-up requests");
        assertEquals("1", stub.received("/jpush/status").get(0).param("status"));
        // The rule's 21600 s interval is stored in milliseconds: 21600 × 1000 = 21 600 000.
        await(() -> PreferenceUtils.getLong(app, "ad_show_interval", 0L) == 21600 * 1000L, "the screen-ad rule");
        // The rule's raw text is kept under ApiUrls.secondTtggUrl as its key, so it still contains
        // the stub's 21600.
        assertTrue(PreferenceUtils.getString(app, ApiUrls.secondTtggUrl, "").contains("21600"));
    }

    @Test
    public void aLaterStartKeepsTheFirstOpenDayAndEmptiesTheStoredPages() throws Exception {
        // Marks the app as opened before, with a first-open day of 1234 that this start must not
        // overwrite.
        PreferenceUtils.putBoolean(app, "is_app_first_open", false);
        PreferenceUtils.putLong(app, "days", 1234L);
        // A page left in the preload folder, which the start is expected to delete.
        File dir = NewsDetailPreloader.getPreloadDir(app);
        dir.mkdirs();
        File page = new File(dir, "n1.html");
        assertTrue(page.createNewFile());

        WelcomeActivity splash = start(new Intent(app, WelcomeActivity.class));
        // 2.1 s carries the looper past the two-second hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertFalse(page.exists());
        // The default of -1 shows that IntentTag is present and set to 0 even though the splash
        // intent carried no extras.
        assertEquals(0, shadowOf(splash).getNextStartedActivity().getIntExtra("IntentTag", -1));
        assertEquals(1234L, PreferenceUtils.getLong(app, "days", 0L));
    }

    @Test
    public void aNewerVersionResetsTheCountersEvenWhenItsNumberHasMoreDigits() throws Exception {
        // Changes the package info the app reads at start-up, so the installed version becomes
        // 1.10.0.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Compared as text, "1.10.0" sorts before "1.9.0" because the character 1 is below 9. The
        // counters are reset only if the version parts are compared as numbers, where 10 > 9.
        info.versionName = "1.10.0";
        PreferenceUtils.putString(app, "last_version_name", "1.9.0");
        PreferenceUtils.putLong(app, "homepage_refresh_number", 7L);
        PreferenceUtils.putBoolean(app, "sync_contact", true);

        // No looper idling is needed here: the reset is checked straight after setup().
        start(new Intent(app, WelcomeActivity.class));

        assertEquals(0L, PreferenceUtils.getLong(app, "homepage_refresh_number", -1L));
        assertFalse(PreferenceUtils.getBoolean(app, "sync_contact", true));
        assertEquals("1.10.0", PreferenceUtils.getString(app, "last_version_name", ""));

        // The same version again leaves the counters alone.
        PreferenceUtils.putLong(app, "homepage_refresh_number", 7L);
        // This start finds last_version_name already at 1.10.0, so it sees the same version as
        // before.
        start(new Intent(app, WelcomeActivity.class));
        assertEquals(7L, PreferenceUtils.getLong(app, "homepage_refresh_number", -1L));
    }

    /**
     * Builds one item of the stub's ads list. Its page and image URLs point back at the stub, so a
     * tap or an image load reaches it. isadv and isdsp are "1", and adtypes holds "AOPEN", the
     * adtype the splash request is checked for.
     */
    private JsonObject ad(String id) {
        JsonObject ad = new JsonObject();
        ad.addProperty("url", stub.url() + "/ad/" + id + ".html");
        ad.addProperty("topic", id);
        ad.addProperty("isadv", "1");
        ad.addProperty("isdsp", "1");
        ad.addProperty("adv_id", id);
        JsonArray images = new JsonArray();
        JsonObject image = new JsonObject();
        image.addProperty("src", stub.url() + "/img/" + id + ".png");
        images.add(image);
        ad.add("lbimg", images);
        JsonArray types = new JsonArray();
        types.add("AOPEN");
        ad.add("adtypes", types);
        return ad;
    }

    @Test
    public void withTheAdSwitchOnTwoSplashAdsShowInTurnAndAreReported() throws Exception {
        stub.data().getAsJsonObject("adConfig").addProperty("profit_ori", 6);
        JsonArray ads = new JsonArray();
        ads.add(ad("open1"));
        ads.add(ad("open2"));
        stub.data().add("ads", ads);
        // The first start fetches the ad switches; the next one asks for splash ads.
        start(new Intent(app, WelcomeActivity.class));
        // Waits until the first start has stored the 6, so the second start reads the switch as
        // on.
        await(() -> PreferenceUtils.getInt(app, "profit_ori", 0) == 6, "the ad switch");

        WelcomeActivity splash = start(new Intent(app, WelcomeActivity.class));
        // The view is looked up once and kept: the same object serves every later visibility
        // check.
        View adA = splash.findViewById(R.id.iv_ad_a);
        await(() -> adA.getVisibility() == View.VISIBLE, "the splash ads");
        // Both ads are visible now: the one shown and reported, A, is drawn above B.
        ViewGroup frame = (ViewGroup) adA.getParent();
        // A ViewGroup draws its children in index order, so the higher index puts A on top of B.
        assertTrue(frame.indexOfChild(adA) > frame.indexOfChild(splash.findViewById(R.id.iv_ad_b)));
        assertTrue(stub.received("/admethod/appad").stream().anyMatch(r -> "AOPEN".equals(r.param("adtype"))));
        TextView skip = splash.findViewById(R.id.tv_pass);
        // Two ads of 2 s each: the countdown starts at 4 s (the ticks run on a timer of their own).
        assertTrue(skip.getText().toString().matches("跳过广告 [1-4]s"));
        await(() -> stub.received("/dspdatalog/appshow").size() >= 1, "the first show report");
        // After adInterval (2 s with two ads) the second ad shows and is reported.
        await(() -> splash.findViewById(R.id.iv_ad_b).getVisibility() == View.VISIBLE
                && adA.getVisibility() == View.GONE, "the second ad");
        // Exactly two reports means one per ad, with no repeat for the first.
        await(() -> stub.received("/dspdatalog/appshow").size() == 2, "the second show report");
        // Index 1 is the second show report, the one for open2.
        assertEquals("open2", stub.received("/dspdatalog/appshow").get(1).param("adv_id"));

        // A tap opens the ad's page and reports the click.
        splash.findViewById(R.id.iv_ad_b).performClick();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(stub.url() + "/ad/open2.html", page.getStringExtra("url"));
        await(() -> stub.received("/dspdatalog/appclick").size() == 1, "the click report");

        // Skip goes on to the home screen.
        skip.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The [广告] mark follows the ad on screen: an ad first, then a news item without the mark. */
    @Test
    public void theAdMarkIsThatOfTheAdShownNotOfTheOnePreloaded() throws Exception {
        stub.data().getAsJsonObject("adConfig").addProperty("profit_ori", 6);
        // news2 keeps the ad's shape but has isadv and isdsp set to "0", so it counts as a news
        // item.
        JsonObject news = ad("news2");
        news.addProperty("isadv", "0");
        news.addProperty("isdsp", "0");
        JsonArray ads = new JsonArray();
        ads.add(ad("open1"));
        ads.add(news);
        stub.data().add("ads", ads);
        start(new Intent(app, WelcomeActivity.class));
        await(() -> PreferenceUtils.getInt(app, "profit_ori", 0) == 6, "the ad switch");

        WelcomeActivity splash = start(new Intent(app, WelcomeActivity.class));
        View logo = splash.findViewById(R.id.iv_ad_logo);
        await(() -> splash.findViewById(R.id.iv_ad_a).getVisibility() == View.VISIBLE, "the splash ads");
        assertEquals(View.VISIBLE, logo.getVisibility());
        // A going GONE means the second item, news2, has taken over the screen.
        await(() -> splash.findViewById(R.id.iv_ad_a).getVisibility() == View.GONE, "the second item");
        assertEquals(View.GONE, logo.getVisibility());
    }
}

/*
 * Builds MainActivity under Robolectric against BackendStub and checks its deep links, back-key
 * handling, start-up work, orientation changes and network broadcasts. Before each test,
 * startBackend marks the start-up config as saved and registers an Observer on NotifyObservable
 * that records each NotifyMsgEntity code. stopBackend removes that observer again. open() builds
 * the activity with an IntentTag and bundle, and opened() searches the started activities for the
 * expected screen. await() polls a condition on the main looper and fails after 30 s.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.bindingapk.BindingApkDownloadActivity;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailImageNewsActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailNotHardwareActivity;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.business.video.data.source.player.VideoPlayerManager;
import com.cyralin.eastfirst.business.video.view.activity.VideoDetailActivity;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.firstrun.FirstRunPreference;
import com.cyralin.eastfirst.utils.PreloadManager;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendStub stub;
    private Application app;
    private final List<Integer> codes = new ArrayList<>();
    /**
     * Records the code of every NotifyMsgEntity posted to NotifyObservable; tests then look for
     * specific values such as 171 or -7.
     */
    private final Observer observer = (o, data) -> codes.add(((NotifyMsgEntity) data).getCode());

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        app = RuntimeEnvironment.getApplication();
        // The splash has run: the start-up config is saved.
        FirstRunPreference.getInstance(app).setSaveConfigEnabled(true);
        NotifyObservable.getInstance().addObserver(observer);
    }

    @After
    public void stopBackend() {
        NotifyObservable.getInstance().deleteObserver(observer);
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Unlike the waits in the other test classes, this one fails with the given description after
     * 30 s instead of returning.
     */
    private void await(BooleanSupplier condition, String what) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("waited for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The screen the home screen opened, other than the bound app's download page. */
    private static Intent opened(MainActivity main, Class<?> screen) {
        Intent next;
        // Each call consumes the intents it reads, so a later lookup on the same activity sees
        // only intents started since; it returns null once the queue is empty.
        while ((next = shadowOf(main).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(screen.getName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * The tag and bundle travel as the IntentTag and IntentExtraBundle extras.
     */
    private Intent open(int tag, Bundle bundle, Class<?> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("IntentTag", tag).putExtra("IntentExtraBundle", bundle))
                .setup().get();
        return opened(main, screen);
    }

    @Test
    public void eachDeepLinkTagOpensItsScreenWithTheBundle() throws Exception {
        Bundle topic = new Bundle();
        topic.putString("url", "https://news.example/topic.html");
        Intent opened = open(2, topic, NewsTopicActivity.class);
        assertEquals("https://news.example/topic.html", opened.getStringExtra("url"));
        assertNotNull(open(6, topic, NewsDetailImageNewsActivity.class));
        // Tag 1 opens one of two detail screens depending on PreloadManager's
        // hardware-acceleration flag, so the expected class is chosen the same way.
        assertNotNull(open(1, topic, PreloadManager.getInstance(app).isHardwareAccelerated()
                ? NewsDetailHardwareActivity.class : NewsDetailNotHardwareActivity.class));

        // Tag 5 loads the whole item first, then opens the video.
        String videoUrl = stub.data().getAsJsonArray("videos").get(0).getAsJsonObject().get("url").getAsString();
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(videoUrl);
        Bundle video = new Bundle();
        video.putSerializable("topNewsInfo", info);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("IntentTag", 5).putExtra("IntentExtraBundle", video))
                .setup().get();
        Intent[] detailHolder = new Intent[1];
        // The result is stored in the holder from inside the lambda because the video screen
        // starts only after the item loads asynchronously from /pjson/top.
        await(() -> (detailHolder[0] = opened(main, VideoDetailActivity.class)) != null, "the video detail");
        Intent detail = detailHolder[0];
        assertTrue(detail.getBooleanExtra("restart", false));
        assertEquals(videoUrl, ((TopNewsInfo) detail.getSerializableExtra("topNewsInfo")).getUrl());
        assertFalse(stub.received("/pjson/top").isEmpty());
    }

    @Test
    public void theUserPictureOpensTheMinePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_user).performClick();
        assertNotNull(opened(main, MineActivity.class));
    }

    @Test
    public void backTwiceWithinTwoSecondsSendsTheAppToTheBackground() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
        // Moving the task to the back leaves the activity alive instead of finishing it.
        assertFalse(main.isFinishing());
    }

    @Test
    public void theHomeScreenStartUpStoresTheConfigAndTheVersionCheckAndAddsTheAskedShortcut() throws Exception {
        // The splash stores the config's switches; this config asks for the shortcut.
        stub.data().getAsJsonObject("adConfig").addProperty("desktop_link", true);
        // WelcomeActivity runs first to fetch and store the config switches; MainActivity is built
        // only once desktop_link is stored.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        await(() -> PreferenceUtils.getBoolean(app, "desktop_link", false), "the config");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent shortcut = null;
        // The last INSTALL_SHORTCUT broadcast is kept; if none was sent, shortcut stays null and
        // the next line throws.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcut = sent;
            }
        }
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut's target is a page on the BackendStub server, /a/n1001.html.
        assertEquals(stub.url() + "/a/n1001.html", target.getDataString());
        assertTrue(PreferenceUtils.getBoolean(app, "added_shortcut", false));
        // Code 171 comes from asynchronous start-up work; once it is seen, east_is_open and the
        // icon URL are expected in the preferences.
        await(() -> codes.contains(171), "code 171");
        assertTrue(PreferenceUtils.getBoolean(app, "east_is_open", false));
        assertEquals(stub.url() + "/img/east_apk_icon.png", PreferenceUtils.getString(app, "east_apk_icon", null));
        await(() -> PreferenceUtils.getString(app, "checkinfo", null) != null, "the version check");
        assertEquals("1.0", stub.received("updateinfov2.dat").get(0).param("appver"));
    }

    @Test
    public void inLandscapeThePlayerFillsTheScreenAndBackTurnsThePhoneUpright() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Configuration landscape = new Configuration(main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly with a copy of the current configuration set
        // to landscape, so no real rotation takes place.
        main.onConfigurationChanged(landscape);
        ViewGroup full = main.findViewById(R.id.layout_video_full_container);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.content_layout).getVisibility());
        // The player's own view is moved into the full-screen container as its first child.
        assertSame(VideoPlayerManager.getInstance(main).getPlayerView(), full.getChildAt(0));

        // The resource qualifiers now report landscape as well, so the back key below requests
        // portrait instead of moving the task back.
        RuntimeEnvironment.setQualifiers("+land");
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // The layout swaps back only once the portrait configuration is delivered.
        main.onConfigurationChanged(portrait);
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content_layout).getVisibility());
    }

    @Test
    public void aNetworkChangeIsPassedOnToTheScreens() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Codes from start-up are cleared so that only the broadcast's effect is checked.
        codes.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so the looper is idled before looking for
        // code -7.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(codes.contains(-7));
    }

    /** A build bound to another app (manifest bindingInstallChannel) offers it once home is up. */
    @Test
    public void aBoundBuildOffersTheBoundAppWhenTheHomeScreenIsUp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Whether this screen starts depends on the build's manifest; opened() skips any screens
        // started before it.
        assertNotNull(opened(main, BindingApkDownloadActivity.class));
    }

    /** With news push turned off the home screen's start hands push to Xiaomi's, with the app's keys. */
    @Test
    public void withNewsPushOffTheStartRegistersXiaomiPushWithTheAppKeys() throws Exception {
        PreferenceUtils.putBoolean(app, "notify_toggle", false);
        // appId is cleared first so the await below can tell a new registration from one left over
        // by an earlier test.
        ReflectionHelpers.setStaticField(MiPushClient.class, "appId", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> "local-mipush-id".equals(ReflectionHelpers.getStaticField(MiPushClient.class, "appId")), "the push registration");
        assertEquals("local-mipush-key", ReflectionHelpers.getStaticField(MiPushClient.class, "appKey"));
    }
}

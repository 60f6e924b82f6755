/*
 * Tests the app upgrade check that each screen's otaChecker runs against the /software/update
 * answer of a local backend from BackendStub, whose appVersion data the tests edit. Setup mounts
 * external storage so the package can be written there, starts the backend, builds a screen, and
 * turns navigation on. checkAndWait triggers one check, waits until the backend has seen the
 * request, lets the UI settle, and returns a newly shown dialog or null. The tests cover a newer
 * version offered once a day with a progress notification and an install, an equal version that
 * shows nothing, and the upgradeCode path that downloads first and then asks to install.
 */
package com.cyralin.eastfirst.business.ota.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.view.activity.OfflineFeedbackActivity;
import com.cyralin.eastfirst.config.NavigationState;
import com.cyralin.fasteastnews.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    private BackendStub stub;
    private Context context;
    private ActivityController<OfflineFeedbackActivity> controller;
    private OfflineFeedbackActivity activity;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without a mounted external storage the download has nowhere to go.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // Any screen: every BaseActivity builds its UpgradeManager (otaChecker) in onCreate.
        controller = Robolectric.buildActivity(OfflineFeedbackActivity.class).setup();
        activity = controller.get();
        NavigationState.setEnabled(true);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        // Navigation is switched on again so a state left by one test doesn't reach the next.
        NavigationState.setEnabled(true);
    }

    /**
     * Unlike the feed tests' helper, this returns quietly after 8 seconds instead of failing; the
     * caller's assertions catch a timeout. Each round moves the main looper clock 50 ms, so
     * delayed posts run as well.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Request count and last dialog are taken first; the dialog is returned only if a different
     * one is now showing, so a prompt from an earlier check is not mistaken for a new one.
     */
    private Dialog checkAndWait() throws Exception {
        int checks = stub.received("/software/update").size();
        Dialog before = ShadowDialog.getLatestDialog();
        activity.otaChecker.checkUpdate();
        waitFor(() -> stub.received("/software/update").size() > checks);
        // The request is recorded before the app has handled the answer, so a short pause and an
        // idle let the dialog appear.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest != null && latest.isShowing() ? latest : null;
    }

    @Test
    public void aNewerVersionIsOfferedOnceADayAndAcceptingDownloadsAndInstalls() throws Exception {
        Dialog prompt = checkAndWait();
        assertEquals("1.0", stub.received("/software/update").get(0).param("version"));
        assertEquals("修复已知问题，提升阅读体验", ((TextView) prompt.findViewById(R.id.tv_update_content)).getText().toString());

        prompt.findViewById(R.id.btn_update_ok).performClick();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fetched by its id right after accepting; its content view is inflated only once the
        // download is done.
        Notification progress = shadowOf(manager).getNotification(1111);
        File apk = new File(Environment.getExternalStorageDirectory(), "eastnews.apk");
        // The success_loaded preference marks the finished download.
        waitFor(() -> PreferenceUtils.getBoolean(context, "success_loaded", false));
        assertTrue(apk.length() > 0);
        // The notification's RemoteViews are applied into a throwaway parent to read the progress
        // bar (100) and its text ("100%").
        View shown = progress.contentView.apply(context, new FrameLayout(context));
        assertEquals(100, ((ProgressBar) shown.findViewById(R.id.content_view_progress)).getProgress());
        assertEquals("100%", ((TextView) shown.findViewById(R.id.content_view_text2)).getText().toString());

        // Same day: no second prompt, and the screen's navigation stays enabled.
        assertNull(checkAndWait());
        assertTrue(NavigationState.getEnabled());

        // Next day the prompt's "upgrade now" installs what is downloaded.
        PreferenceUtils.putLong(context, "today_first_show_time", 0L);
        Dialog again = checkAndWait();
        again.findViewById(R.id.btn_update_cancel).performClick();
        // The install is started for a result, hence getNextStartedActivityForResult.
        Intent install = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void theSameVersionShowsNothing() throws Exception {
        stub.data().getAsJsonObject("appVersion").addProperty("versionName", "1.0");
        assertNull(checkAndWait());
        // The default is true, so this holds only when false has been stored for success_loaded.
        assertTrue(!PreferenceUtils.getBoolean(context, "success_loaded", true));
        assertTrue(NavigationState.getEnabled());
    }

    @Test
    public void theForceCodeDownloadsSilentlyThenAsksToInstall() throws Exception {
        // This upgradeCode takes the path that downloads first without a prompt; that file is
        // named from AppInfo.toFileName of the apk URL, not eastnews.apk.
        stub.data().getAsJsonObject("appVersion").addProperty("upgradeCode", 1001);
        activity.otaChecker.checkUpdate();
        String url = stub.data().getAsJsonObject("appVersion").get("apk").getAsString();
        File apk = new File(Environment.getExternalStorageDirectory(), AppInfo.toFileName(url) + ".apk");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertTrue(apk.length() > 0);
        // The stored upgrade type is 1 after this path.
        assertEquals(1, PreferenceUtils.getInt(context, "upgrade_type", 0));
        Dialog force = ShadowDialog.getLatestDialog();
        force.findViewById(R.id.btn_update_ok).performClick();
        // The install here is started from the application context, so it is read from the
        // application's shadow.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }
}

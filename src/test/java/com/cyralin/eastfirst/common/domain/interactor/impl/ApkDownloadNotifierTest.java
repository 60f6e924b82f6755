/*
 * Exercises ApkDownloadNotifier downloading an APK for another package from BackendStub, with
 * external storage reported as mounted. The first test follows a download through its listener to
 * completion. It checks that the notification uses the app's own package, is removed once progress
 * reaches 100, and that an ACTION_VIEW intent points at the saved file. The second test starts a
 * download and sends NotificationClickService a cancel action for that URL. It expects the
 * notification gone and no installer started. setUp clears the singleton's instance field so
 * getInstance builds a fresh notifier per test.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.service.NotificationClickService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadNotifierTest {

    private BackendStub stub;
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The saved APK is looked for under external storage, so the storage state is set to
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the static singleton by reflection so getInstance does not hand back a notifier
        // left over from an earlier test.
        java.lang.reflect.Field instance = ApkDownloadNotifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Same 5 s polling as the other tests, but each round advances the looper clock 50 ms so
     * delayed main-thread work also runs; it does not fail on timeout.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void anAppOfAnotherPackageDownloadsUnderANotificationAndTheInstallerOpens() throws Exception {
        String url = stub.url() + "/apk/app.apk";
        // progress[0] holds the last reported percent and progress[1] becomes 1 on success; an
        // array lets the anonymous listener write to them.
        final int[] progress = {0, 0};
        ApkDownloadNotifier.getInstance(app).downloadApk(app, "com.other.game", url, null,
                new ApkDownloadNotifier.NotifyListener() {
                    public void onSuccess() {
                        progress[1] = 1;
                    }

                    public void onProgress(int percent) {
                        progress[0] = percent;
                    }

                    public void onFailure() {
                    }
                });
        // The test expects the download's notification under id 0 right after the call, before any
        // waiting.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals(app.getPackageName(), shown.contentView.getPackage());

        waitFor(() -> progress[1] == 1);
        assertEquals(100, progress[0]);
        assertNull(shadowOf(notifications).getNotification(0));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The expected path is AppInfo.toFileName(url) plus .apk in the external storage root; a
        // non-zero length shows bytes were written.
        File apk = new File(Environment.getExternalStorageDirectory(), AppInfo.toFileName(url) + ".apk");
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void theNotificationsCancelButtonStopsTheDownload() throws Exception {
        String url = stub.url() + "/apk/app.apk";
        ApkDownloadNotifier.getInstance(app).download(app, "com.other.game", url);
        assertTrue(shadowOf(notifications).getNotification(0) != null);

        // The cancel intent names the download by its apkUrl extra, the same URL that was passed
        // to download().
        Intent cancel = new Intent(app, NotificationClickService.class).setAction("cancel").putExtra("apkUrl", url);
        NotificationClickService service = Robolectric.buildService(NotificationClickService.class, cancel).create().get();
        service.onStartCommand(cancel, 0, 1);
        waitFor(() -> shadowOf(notifications).getNotification(0) == null);
        // After the notification disappears, a further sleep and idle let any late completion run,
        // so the null checks below would catch an installer started anyway.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(notifications).getNotification(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

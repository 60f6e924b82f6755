/*
 * Tests BindingApkDownloadActivity against a BackendStub. A tap downloads the app named by the
 * package meta-data and opens the installer, and a failed download with a leftover partial file
 * reports an error. Cancel stops the download and closes the page, and the meta-data readers give
 * empty answers when the package has none. setUp points ApiServiceFactory at a fresh stub and
 * clears ApkDownloader's static instance field, and tearDown stops the stub; apkFile and installs
 * let each test check the file on disk and the installer intents started.
 */
package com.cyralin.eastfirst.business.bindingapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class BindingApkDownloadActivityTest {

    private BackendStub stub;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // Clears ApkDownloader's static instance field so an object from an earlier test is not
        // reached through it.
        java.lang.reflect.Field instance = ApkDownloader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Polls up to 500 rounds of a looper idle plus a 10 ms sleep, about five seconds. Unlike the
     * ad test's version, it does no extra idle after the loop before asserting.
     */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Builds the path where the downloaded APK is expected: the external storage root, plus the
     * file name AppInfo derives from the meta-data download URL, plus ".apk".
     */
    private static File apkFile(BindingApkDownloadActivity page) {
        return new File(Environment.getExternalStorageDirectory(),
                AppInfo.getFileNameFromUrl(ApkMetaUtils.getDownloadUrl(page)) + ".apk");
    }

    /**
     * Drains both started-activity queues, the activity's first and then the application's,
     * counting intents with the package-archive MIME type. Each getNextStartedActivity removes
     * what it returns, so a call counts only intents started since the previous call; the loop
     * stops once both queues are empty.
     */
    private static int installs(BindingApkDownloadActivity page) {
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(page).getNextStartedActivity()) != null
                || (intent = shadowOf(page.getApplication()).getNextStartedActivity()) != null) {
            if ("application/vnd.android.package-archive".equals(intent.getType())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void downloadsTheBoundAppAndOpensTheInstallerOnce() throws Exception {
        final BindingApkDownloadActivity page = Robolectric.buildActivity(BindingApkDownloadActivity.class).setup().get();
        assertEquals("2.1M | 12万次下载", ((TextView) page.findViewById(R.id.tv_activityBindingApkDownload_downloadCount)).getText().toString());
        assertEquals("合作应用，一键下载安装。", ((TextView) page.findViewById(R.id.tv_activityBindingApkDownload_des)).getText().toString());
        final TextView button = page.findViewById(R.id.tv_activityBindingApkDownload_download);
        assertEquals("下载", button.getText().toString());

        page.findViewById(R.id.fl_activityBindingApkDownload_download).performClick();
        // Waits for the label to read "安装", which the test treats as the end of the download.
        waitUntil(() -> "安装".contentEquals(button.getText()));
        // A single request for the APK path confirms one download.
        assertEquals(1, stub.received("/binding/app.apk").size());
        java.util.Properties config = new java.util.Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        assertArrayEquals(Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath()),
                Files.readAllBytes(apkFile(page).toPath()));
        // After the download exactly one installer intent is counted. The second tap, with the
        // file present, must open the installer again, and installs sees it as one new intent
        // since its previous call.
        assertEquals(1, installs(page));
        page.findViewById(R.id.fl_activityBindingApkDownload_download).performClick();
        assertEquals(1, installs(page));
    }

    @Test
    public void failedDownloadWithAPartialFileReportsTheError() throws Exception {
        final BindingApkDownloadActivity page = Robolectric.buildActivity(BindingApkDownloadActivity.class).setup().get();
        File partial = apkFile(page);
        // Three bytes written at the target path leave a partial file in place before the tap;
        // stopping the stub then makes the download request fail.
        Files.write(partial.toPath(), new byte[]{1, 2, 3});
        stub.stop();
        final TextView button = page.findViewById(R.id.tv_activityBindingApkDownload_download);
        page.findViewById(R.id.fl_activityBindingApkDownload_download).performClick();
        // Polls for the failure toast; afterwards the label must be back to "下载" and no installer
        // intent may have started.
        waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载", button.getText().toString());
        assertEquals(0, installs(page));
    }

    @Test
    public void cancelStopsTheDownloadAndClosesThePage() {
        BindingApkDownloadActivity page = Robolectric.buildActivity(BindingApkDownloadActivity.class).setup().get();
        // There is no waiting here: isDownloading is checked straight after the tap and again
        // straight after cancel, with the looper not idled in between.
        page.findViewById(R.id.fl_activityBindingApkDownload_download).performClick();
        assertTrue(ApkDownloader.getInstance(page).isDownloading());
        page.findViewById(R.id.btn_activityBindingApkDownload_cancel).performClick();
        assertFalse(ApkDownloader.getInstance(page).isDownloading());
        assertTrue(page.isFinishing());
    }

    @Test
    public void metaReadersAnswerEmptyWithoutMetaData() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        PackageInfo info = pm.getPackageInfo(pkg, PackageManager.GET_META_DATA);
        // Installs this package's info again with metaData set to null, so the ApkMetaUtils
        // readers see a package without meta-data. The binding channel reader must answer null,
        // while the URL and label readers must answer empty strings.
        info.applicationInfo.metaData = null;
        shadowOf(pm).installPackage(info);
        assertNull(ApkMetaUtils.getBindingChannel(RuntimeEnvironment.getApplication()));
        assertEquals("", ApkMetaUtils.getDownloadUrl(RuntimeEnvironment.getApplication()));
        assertEquals("", ApkMetaUtils.getChannelLabel(RuntimeEnvironment.getApplication()));
    }
}

/*
 * Opens WebViewActivity as an ad landing page through DspNavigator from a plain host Activity,
 * with a BackendStub serving the page and an APK. The tests call the WebView's listeners and click
 * the title bar directly. A download started from the page must write the APK to external storage
 * while a notification shows progress, and the copy-link share must build a proper query string.
 * An SSL error must wait for the user's consent, and a second close soon after the last one must
 * pass through a short dialog. setUp mounts external storage and clears ApkDownloadNotifier's
 * static instance before any page is opened.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cyralin.common.utils.AppInfo;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.impl.ApkDownloadNotifier;
import com.cyralin.eastfirst.utils.DspNavigator;
import com.cyralin.fasteastnews.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private BackendStub stub;
    /**
     * A bare Activity for DspNavigator to start from; its next started intent is the one
     * WebViewActivity is built with.
     */
    private Activity home;

    @Before
    public void setUp() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Each test is a fresh process: no notifier kept from an earlier test's application.
        java.lang.reflect.Field instance = ApkDownloadNotifier.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /** The ad page as DspNavigator opens it for an ad item of the list. */
    private WebViewActivity openAdPage(String url) {
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl(url);
        info.setTopic("冬季保暖好物推荐");
        DspNavigator.navigate(home, url, info, "list", "from_dsp");
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Builds the activity from the captured intent, so the page gets exactly the extras
        // DspNavigator put in.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void downloadFromThePageWritesTheApkAndPostsProgress() throws Exception {
        String url = stub.url() + "/ad/landing1.html";
        WebViewActivity page = openAdPage(url);
        WebView webView = page.findViewById(R.id.curlWebView);
        // The page loads exactly the URL it was opened with.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        String apkUrl = stub.url() + "/apk/demo.apk";
        // Calling the registered DownloadListener directly starts the download as if the page had
        // served the file, with a content length of 0.
        shadowOf(webView).getDownloadListener().onDownloadStart(apkUrl, "", "", "application/vnd.android.package-archive", 0);
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        // The target file is named by AppInfo.toFileName of the URL plus .apk, in the external
        // storage root.
        File apk = new File(Environment.getExternalStorageDirectory(), AppInfo.toFileName(apkUrl) + ".apk");
        Set<String> progress = new HashSet<>();
        boolean shown = false;
        // Runs the main looper one task at a time, for up to 2000 passes, so each progress update
        // can be read before the next replaces it; the loop stops once the notification has
        // appeared and then gone.
        for (int i = 0; i < 2000; i++) {
            List<Notification> notifications = shadowOf(manager).getAllNotifications();
            if (!notifications.isEmpty()) {
                shown = true;
                // The progress text lives in the notification's RemoteViews, so they are inflated
                // into a spare FrameLayout to read tv_progress.
                View view = notifications.get(0).contentView.apply(page, new FrameLayout(page));
                progress.add(String.valueOf(((TextView) view.findViewById(R.id.tv_progress)).getText()));
            } else if (shown) {
                break;
            }
            // An idle looper means the download thread has not posted yet, so a 5 ms sleep gives
            // it time.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After the download the file must equal stubApk() byte for byte, the notification must be
        // cancelled, and the application must have started an install intent whose data path is
        // the file.
        assertArrayEquals(stubApk(), Files.readAllBytes(apk.toPath()));
        assertTrue(String.valueOf(progress), progress.contains("100%"));
        assertEquals(0, shadowOf(manager).size());
        Intent install = shadowOf(page.getApplication()).getNextStartedActivity();
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void shareLinkJoinsThePageQueryWithAmpersand() {
        String url = stub.url() + "/ad/landing1.html?from=list";
        WebViewActivity page = openAdPage(url);
        ViewGroup bar = (ViewGroup) ((ViewGroup) page.findViewById(R.id.titleBar)).getChildAt(0);
        // The share button is found by position, as the last child of the title bar's first child.
        View share = bar.getChildAt(bar.getChildCount() - 1);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        for (View item : sheet.getTouchables()) {
            // Clicks each touchable TextView in the share sheet labelled with the copy-link text.
            if (item instanceof TextView && "复制链接".contentEquals(((TextView) item).getText())) {
                item.performClick();
            }
        }
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
        // The page URL already has a query, so the share parameters must be joined with & and no
        // second ? may follow; e.g. landing1.html?from=list must become
        // landing1.html?from=list&... .
        assertTrue(link, link.startsWith(url + "&"));
        assertFalse(link, link.substring(url.length()).contains("?"));
    }

    @Test
    public void sslErrorAsksBeforeGoingOn() {
        WebViewActivity page = openAdPage(stub.url() + "/ad/landing1.html");
        WebView webView = page.findViewById(R.id.curlWebView);
        // A one-element array lets the anonymous handler record that proceed was called.
        final boolean[] proceeded = {false};
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        };
        // SSL_UNTRUSTED is error code 3, which the dialog message must mention.
        SslError error = new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d"), "https://x.example/");
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, handler, error);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("3"));
        assertFalse(proceeded[0]);
        // Only the positive button calls proceed; until it is clicked the handler stays untouched.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(proceeded[0]);
    }

    @Test
    public void secondCloseWithinThreeSecondsWaitsBehindADialog() {
        WebViewActivity page = openAdPage(stub.url() + "/ad/landing1.html");
        // Recording now as the last close time makes this close fall within three seconds of the
        // previous one.
        PreferenceUtils.putLong(page, "last_ad_webview_finish_time", System.currentTimeMillis());
        ViewGroup bar = (ViewGroup) ((ViewGroup) page.findViewById(R.id.titleBar)).getChildAt(0);
        bar.getChildAt(0).performClick();
        assertFalse(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advancing the looper clock by 2 seconds runs the delayed finish posted behind the
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(page.isFinishing());

        // Five seconds back is outside the window, so the next close finishes at once with no
        // dialog.
        PreferenceUtils.putLong(page, "last_ad_webview_finish_time", System.currentTimeMillis() - 5000);
        WebViewActivity again = openAdPage(stub.url() + "/ad/landing1.html");
        bar = (ViewGroup) ((ViewGroup) again.findViewById(R.id.titleBar)).getChildAt(0);
        bar.getChildAt(0).performClick();
        assertTrue(again.isFinishing());
    }

    /**
     * Loads the resource APK that Robolectric's test_config.properties names under
     * android_resource_apk; the download test expects exactly these bytes.
     */
    private byte[] stubApk() throws Exception {
        java.util.Properties config = new java.util.Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        return Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
    }
}

/*
 * Drives the push-dialog and screen-ad behaviour of the app's screens. A helper posts a code-20
 * message through NotifyObservable and advances the main looper. The tests then read the latest
 * dialog and the intent the front screen started. A news push must open the article with the
 * notify source, a topic push must open NewsTopicActivity, and the splash must show no dialog. The
 * screen-ad test points the API at a local BackendStub, waits for the ad settings and page, then
 * cycles MainActivity through background and foreground twice.
 */
package com.cyralin.eastfirst.common.view.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Application;
import android.view.ViewGroup;

import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.interactor.helper.ScreenAdHelper;
import com.cyralin.eastfirst.common.view.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import backend.BackendStub;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.view.activity.GuideActivity;
import com.cyralin.eastfirst.common.view.widget.dialog.PushDialog;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;
import com.oa.eastfirst.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Posts a push whose last field is the given type. The looper is then advanced 600 ms so that
     * main-thread work the message schedules in that window has run before the caller looks at
     * ShadowDialog.
     */
    private void push(int type) {
        NotifyMsgEntity entity = new NotifyMsgEntity();
        entity.setCode(20);
        entity.setData(new NewsPushInfo("寒潮来袭 多地降温", "https://news.example/push.html", 1, type));
        NotifyObservable.getInstance().postMessage(entity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The host lists no running task: the screen in front still takes the push (code 20). */
    @Test
    public void aPushShowsItsDialogOnTheScreenInFrontAndOkOpensTheArticle() {
        // GuideActivity stands in as the screen in front, and the push dialog is expected to
        // appear over it.
        GuideActivity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        push(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PushDialog && dialog.isShowing());
        assertEquals("寒潮来袭 多地降温", ((TextView) dialog.findViewById(R.id.tv_push_content)).getText().toString());

        dialog.findViewById(R.id.btn_ok).performClick();
        // The OK click must start the detail screen from the front activity. Its intent carries
        // the item under topNewsInfo and the source under from.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        TopNewsInfo info = (TopNewsInfo) detail.getSerializableExtra("topNewsInfo");
        assertEquals("https://news.example/push.html", info.getUrl());
        assertEquals("notify", detail.getStringExtra("from"));
        // The pushed url is also kept in preferences under notify_url.
        assertEquals("https://news.example/push.html", PreferenceUtils.getString(screen, "notify_url", null));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aTopicPushOpensTheTopicAndTheSplashShowsNoPushDialog() {
        GuideActivity screen = Robolectric.buildActivity(GuideActivity.class).setup().get();
        push(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(NewsTopicActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Resetting drops the dialog from the topic half, so a null latest dialog below can only
        // mean the splash showed none.
        ShadowDialog.reset();
        // With WelcomeActivity running, the same kind of push must not raise a dialog.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        push(0);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** The screen-ad settings come with the home screen; the ad shows on a return and closes. */
    @Test
    public void afterAReturnFromTheBackgroundTheScreenAdShowsAndClosesEachTime() throws Exception {
        BackendStub stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        try {
            // Switches the stub's screenAd settings on before any request is made. The
            // ScreenAdHelper singleton is nulled by reflection so a prior test's helper is not
            // reused.
            stub.data().getAsJsonObject("screenAd").addProperty("show_adv", true);
            ReflectionHelpers.setStaticField(ScreenAdHelper.class, "instance", null);
            Application app = RuntimeEnvironment.getApplication();
            // An interval of zero is set so that both rounds below can expect the ad on every
            // return.
            PreferenceUtils.putLong(app, "ad_show_interval", 0L);
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            File page = new File(app.getFilesDir(), "screenad.html");
            // Polls for up to 30 s, idling the main looper between checks, until the page file
            // exists and the helper reports an ad. The assert fails the test once the deadline
            // passes.
            long end = System.currentTimeMillis() + 30000;
            while (!(page.exists() && ScreenAdHelper.getInstance(app).hasScreenAd())) {
                shadowOf(Looper.getMainLooper()).idle();
                assertTrue("screen-ad settings", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
            // The first child of the content frame is the layout root, and the ad view is expected
            // to be added to it.
            ViewGroup content = (ViewGroup) ((ViewGroup) home.get().findViewById(android.R.id.content)).getChildAt(0);
            // Two rounds show that the ad appears after every return, not only the first.
            for (int round = 0; round < 2; round++) {
                int views = content.getChildCount();
                // Walking the controller through pause, stop, restart, start and resume imitates
                // leaving the app and coming back.
                home.pause().stop().restart().start().resume();
                // Exactly one view must be added, at index views, and it must hold the webview.
                assertEquals(views + 1, content.getChildCount());
                assertNotNull(content.getChildAt(views).findViewById(R.id.webview));
                // After 3.1 s of looper time the added view must be gone, so the child count falls
                // back to its earlier value.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
                assertEquals(views, content.getChildCount());
            }
        } finally {
            // Clearing the url and stopping the stub in finally keeps later tests off this stub
            // even when an assertion fails.
            ApiServiceFactory.setBackendUrl(null);
            stub.stop();
        }
    }
}

/*
 * Follows Mi push messages through the app against a local BackendStub. With MainActivity running,
 * a delivered message raises the push dialog, and OK opens the article screen. A message delivered
 * with the true flag instead starts WelcomeActivity; after its delay that starts MainActivity,
 * which opens the topic with the notify source. A registration command message must then report
 * its id to the stub's mipush statistics path.
 */
package com.cyralin.eastfirst.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailNotHardwareActivity;
import com.cyralin.eastfirst.business.newstopic.NewsTopicActivity;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.view.activity.MainActivity;
import com.cyralin.fasteastnews.R;
import com.oa.eastfirst.activity.WelcomeActivity;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    private static final String URL = "https://news.example/push.html";

    /**
     * Builds the JSON payload. As the test shows, push_type 0 leads to the article screen and 1 to
     * the topic screen.
     */
    private static MiPushMessage message(int type) {
        return new MiPushMessage("{\"content\":\"寒潮来袭\",\"url\":\"" + URL + "\",\"preload\":1,\"push_type\":" + type + "}");
    }

    /** The first screen started since the last look that is of the given class. */
    private static Intent started(Application app, Class<?> screen) {
        // Skips started intents of other classes. If none matches, the queue runs out, the next
        // intent is null and the test fails with an exception.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(screen.getName())) {
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void aMessageShowsTheDialogOverHomeATapOpensTheTopicAfterTheSplashAndTheIdIsReported() throws Exception {
        BackendStub stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Robolectric.buildActivity(MainActivity.class).setup();
            // With false the message raises the in-app dialog; the true delivery below leads
            // through the splash instead.
            MiPushClient.deliver(app, message(0), false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            assertEquals("寒潮来袭", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_push_content)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            // Which detail screen opens depends on PreloadManager's hardware-acceleration setting,
            // so the expected class is picked the same way.
            Intent article = started(app, PreloadManager.getInstance(app).isHardwareAccelerated()
                    ? NewsDetailHardwareActivity.class : NewsDetailNotHardwareActivity.class);
            assertEquals(URL, ((TopNewsInfo) article.getSerializableExtra("topNewsInfo")).getUrl());

            MiPushClient.deliver(app, message(1), true);
            shadowOf(Looper.getMainLooper()).idle();
            // The splash is built from the very intent the app started, so the push extras reach
            // it and, through it, MainActivity.
            Robolectric.buildActivity(WelcomeActivity.class, started(app, WelcomeActivity.class)).setup();
            // 2.1 s of looper time lets the splash's timed hand-off to MainActivity run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            Robolectric.buildActivity(MainActivity.class, started(app, MainActivity.class)).setup();
            Intent topic = started(app, NewsTopicActivity.class);
            assertEquals(URL, ((TopNewsInfo) topic.getSerializableExtra("topNewsInfo")).getUrl());
            assertEquals("notify", topic.getStringExtra("from"));

            // A command message with result code 0 and one argument carries the registration id.
            MiPushClient.deliver(app, new MiPushCommandMessage(0, Collections.singletonList("reg-7")), false);
            long end = System.currentTimeMillis() + 30000;
            // The report arrives asynchronously, so this polls for up to 30 s, idling the looper
            // between checks. If nothing arrives, get(0) below fails.
            while (stub.received("/appstatistics/mipush").isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("reg-7", stub.received("/appstatistics/mipush").get(0).param("mid"));
        } finally {
            ApiServiceFactory.setBackendUrl(null);
            stub.stop();
        }
    }
}

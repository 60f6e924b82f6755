/*
 * Checks that ApiServiceFactory, once given the BackendStub's URL in setUp, sends calls to that
 * server. One test goes through TitleListLoader into a Recorder callback. The other sends a raw
 * OkHttp call to an unrelated host and expects it to land on the same server. tearDown clears the
 * override before stopping the server, so later tests start with no backend URL set.
 */
package com.cyralin.eastfirst.common.data.remote.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendStub;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.titles.TitleListLoader;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's client, pointed at the backend stand-in, takes every request there. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStub.start();
        // The tests rely on this override being in place before they build any call.
        ApiServiceFactory.setBackendUrl(backend.url());
    }

    @After
    public void tearDown() {
        ApiServiceFactory.setBackendUrl(null);
        backend.stop();
    }

    /**
     * Collects each value handed to the background hook and records completion or error; await()
     * then drives the Robolectric main looper until done is set.
     */
    static class Recorder<T> extends BaseAsyncTask<T> {
        final List<T> items = new ArrayList<>();
        /**
         * volatile because the callbacks may set it on another thread while await() polls it from
         * the test thread.
         */
        volatile boolean done;
        Throwable error;

        @Override
        public boolean doInBackground(T t) {
            items.add(t);
            return true;
        }

        @Override
        public void onCompleted() {
            done = true;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
            done = true;
        }

        Recorder<T> await() throws InterruptedException {
            // At most 200 rounds, each advancing the looper clock 50 ms and sleeping 25 ms, so the
            // real wait is at least 5 s before the assertion below fails.
            for (int i = 0; i < 200 && !done; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(25);
            }
            assertTrue("the request did not finish", done);
            assertNull(error);
            return this;
        }
    }

    @Test
    public void titleListLoaderHandsTheBackendsChannelsThroughTheBackgroundHook() throws Exception {
        Recorder<List<TitleInfo>> titles = new Recorder<>();
        new TitleListLoader().loadTitles("0", titles);
        titles.await();
        List<TitleInfo> channels = titles.items.get(0);
        assertEquals(backend.data().getAsJsonArray("channels").size(), channels.size());
        assertEquals("推荐", channels.get(0).getName());
        assertTrue(titles.getResult());
        assertEquals(1, backend.received("/columns02").size());
    }

    @Test
    public void everyRequestGoesToTheBackendWhateverItsHost() throws Exception {
        okhttp3.Response response = ApiServiceFactory.getOkHttpClient()
                .newCall(new okhttp3.Request.Builder().url("https://news.example:8443/column_jisu/columns02?x=1").build())
                .execute();
        assertEquals(200, response.code());
        // Host and port are not checked, only that the first request the server saw carries the
        // query x=1.
        assertEquals("x=1", backend.received().get(0).query);
        // Clearing the override shows getBackendUrl() then reports null, the same state tearDown
        // restores.
        ApiServiceFactory.setBackendUrl(null);
        assertNull(ApiServiceFactory.getBackendUrl());
    }
}

/*
 * Checks that PollingConfigWorker, reached through getInstance, sends one poll request when
 * pollStart is called twice and stores the polled settings. Reflection resets the private static
 * mInstance field and calls the private cancelTimer method before and after the test, so no worker
 * timer from another test stays alive or shares the instance.
 */
package com.cyralin.eastfirst.business.newsstream.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.utils.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class PollingConfigWorkerTest {

    private BackendStub stub;

    @After
    public void stopBackend() {
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    @Test
    public void aSecondStartLeavesOnePollerWhichStoresTheSettings() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        // These reflective lookups use the private member names mInstance and cancelTimer, so
        // renaming either member breaks this test.
        Field instance = PollingConfigWorker.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Method cancel = PollingConfigWorker.class.getDeclaredMethod("cancelTimer");
        cancel.setAccessible(true);
        // A worker started by an earlier test stops; this test starts a new one.
        if (instance.get(null) != null) {
            cancel.invoke(instance.get(null));
        }
        // Clearing the field makes getInstance build a new worker.
        instance.set(null, null);
        PollingConfigWorker worker = PollingConfigWorker.getInstance();
        worker.pollStart();
        // The second call must not add a second timer.
        worker.pollStart();

        // Both timers, if two ran, would poll one second after the start.
        long end = System.currentTimeMillis() + 30000;
        // A stored live_present of true marks that the first poll has saved its settings. The loop
        // fails if that takes longer than 30 seconds.
        while (!PreferenceUtils.getBoolean(AppUtils.getContext(), "live_present", false)) {
            assertTrue("settings not stored", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Waiting 1.5 seconds more gives a second timer time to fire, so exactly one recorded
        // request shows that a single poller ran.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stub.received("/polling/config").size());
        // These are the values the stub's data must produce: a queue interval of 300, a toutiao
        // refresh time of 600, and for yule a time of 0 and a sup of -1.
        assertEquals(300L, PreferenceUtils.getLong(AppUtils.getContext(), "queue_request_interval", 0L));
        assertEquals(600, worker.getChannelRefreshTime("toutiao"));
        assertEquals(0, worker.getChannelRefreshSup("shehui"));
        assertEquals(0, worker.getChannelRefreshTime("yule"));
        assertEquals(-1, worker.getChannelRefreshSup("yule"));
        // Stopping the timer and clearing the instance keeps this worker out of later tests.
        cancel.invoke(worker);
        instance.set(null, null);
    }
}

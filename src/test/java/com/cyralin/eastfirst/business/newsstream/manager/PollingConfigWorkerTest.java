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
        Field instance = PollingConfigWorker.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        PollingConfigWorker worker = PollingConfigWorker.getInstance();
        worker.pollStart();
        worker.pollStart();

        long end = System.currentTimeMillis() + 2500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(1, stub.received("/polling/config").size());
        assertTrue(PreferenceUtils.getBoolean(AppUtils.getContext(), "live_present", false));
        assertEquals(300L, PreferenceUtils.getLong(AppUtils.getContext(), "queue_request_interval", 0L));
        assertEquals(600, worker.getChannelRefreshTime("toutiao"));
        assertEquals(0, worker.getChannelRefreshSup("shehui"));
        assertEquals(0, worker.getChannelRefreshTime("yule"));
        assertEquals(-1, worker.getChannelRefreshSup("yule"));
        Method cancel = PollingConfigWorker.class.getDeclaredMethod("cancelTimer");
        cancel.setAccessible(true);
        cancel.invoke(worker);
        instance.set(null, null);
    }
}

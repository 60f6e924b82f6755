/*
 * Tests ClickLogHelper's two ways of reporting against a local BackendStub. Setup runs Rx io work
 * on the calling thread, nulls the StatsReporter and StatsDatabase singletons and points the API
 * at the stub. Teardown undoes all of that and clears the static skip-key set, so static state
 * does not leak into the next test. By default a click is stored in the stats database unless its
 * key is switched off. With report mode 1 it is sent at once as a Base64, tab-separated line, and
 * nothing is stored.
 */
package com.cyralin.eastfirst.utils.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.cyralin.common.utils.cache.ByteCache;
import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.business.stats.model.StatsBatch;
import com.cyralin.eastfirst.business.stats.reporter.StatsReporter;
import com.cyralin.eastfirst.common.data.local.db.stats.StatsDatabase;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class ClickLogHelperTest {

    private BackendStub stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Schedulers.immediate runs io-scheduled work on the thread that schedules it, so database
        // and network effects happen before the assertions run.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        reset(StatsReporter.class);
        reset(StatsDatabase.class);
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        reset(StatsReporter.class);
        reset(StatsDatabase.class);
        ClickLogHelper.skipKeys.clear();
    }

    /**
     * Clears a static field named instance by reflection. getDeclaredField throws if the class has
     * no such field.
     */
    static void reset(Class<?> type) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void withReportingOnAClickIsStoredUnlessItsKeyIsSwitchedOff() {
        // The switch data is a comma-separated list of keys whose clicks are dropped, and
        // loadSwitch reads it into the helper.
        ByteCache.write(context, "btnClickLogSwitch", "off1,off2".getBytes());
        ClickLogHelper.loadSwitch(context);

        ClickLogHelper.logClick("share", "wx");
        ClickLogHelper.logClick("off2", "x");
        // A null value is kept, not dropped, and is stored as the text null.
        ClickLogHelper.logClick("like", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        StatsBatch batch = StatsDatabase.getInstance(context)
                .queryBatch("click", "online", "detailop", 0, Long.MAX_VALUE, 10, 0);
        // Two rows remain, each stored as key@#value in click order, and the switched-off click is
        // gone. Nothing has been sent to the click path.
        assertEquals(2, batch.getClickArray().length());
        assertEquals("share@#wx", batch.getClickArray().optString(0));
        assertEquals("like@#null", batch.getClickArray().optString(1));
        assertEquals(0, stub.received("/appstatistics/click").size());
    }

    @Test
    public void withReportingOffAClickIsSentAtOnceAsAnEncodedLine() throws Exception {
        // Mode 1 makes each click go straight to the server instead of into the database.
        PreferenceUtils.putString(context, "statistics_log_report_mode", "1");
        ClickLogHelper.logClick("share", "wx");
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s, advancing the looper 150 ms per round so that delayed work can run.
        while (stub.received("/appstatistics/click").isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
            Thread.sleep(20);
        }
        String code = stub.received("/appstatistics/click").get(0).param("code");
        // The code parameter is Base64 of a UTF-8, tab-separated line. Field 8 holds the key,
        // field 9 the value, and field 11 is expected to be 0.
        String[] line = new String(Base64.decode(code, Base64.DEFAULT), "UTF-8").split("\t");
        assertEquals("share", line[8]);
        assertEquals("wx", line[9]);
        assertEquals("0", line[11]);
        // A click that was sent leaves no row in the database.
        assertEquals(0, StatsDatabase.getInstance(context).countBetween(0, Long.MAX_VALUE));
    }
}

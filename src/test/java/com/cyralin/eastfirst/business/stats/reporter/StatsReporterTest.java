/*
 * Tests the stats reporter with its SQLite store and a local backend: reported events are stored
 * as rows, and uploadStats sends rows from earlier days as one batch to /applog/uplog. Rows are
 * aged by rewriting their time column, which places them in past days without waiting. A refused
 * batch keeps its rows, while rows older than the kept window are dropped. The reporter and
 * database singletons are cleared by reflection before and after each test, so each one builds
 * fresh instances on this test's application.
 */
package com.cyralin.eastfirst.business.stats.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.cyralin.eastfirst.business.stats.model.StatsRecord;
import com.cyralin.eastfirst.common.data.local.db.stats.StatsDatabase;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.view.activity.OfflineFeedbackActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendStub;
import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class StatsReporterTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    static final long DAY = 86400000L;

    private BackendStub stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Stored events are written on the io scheduler: run that work in place.
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
        // Nulling both static instances makes getInstance build a new reporter and database
        // instead of reusing ones bound to an earlier test's context.
        reset(StatsReporter.class, "instance");
        reset(StatsDatabase.class, "instance");
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
        reset(StatsReporter.class, "instance");
        reset(StatsDatabase.class, "instance");
    }

    /**
     * Sets a private static field to null through reflection, which drops a cached singleton.
     */
    static void reset(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Polls for up to five seconds, idling the main looper between checks; on timeout it returns
     * quietly and the assertions that follow report the failure.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Moves every stored row back by the given time, as if it had been reported that long ago. */
    private void age(long ms) {
        StatsDatabase.getInstance(context).getWritableDatabase()
                .execSQL("UPDATE stats SET time = time - ?", new Object[]{ms});
    }

    /**
     * Counts every stored row by asking for the widest time range.
     */
    private int stored() {
        return StatsDatabase.getInstance(context).countBetween(0, Long.MAX_VALUE);
    }

    @Test
    public void yesterdaysEventsGoUpInOneGzipBatchAndLeaveTheDatabase() throws Exception {
        StatsReporter reporter = StatsReporter.getInstance(context);
        assertTrue(reporter.isReportEnabled());
        reporter.reportEvent("click", "share@#wx");
        reporter.reportEvent("online", "12@#1797400000@#main@#null");
        StatsRecord record = new StatsRecord();
        record.setEventName("read");
        reporter.reportRecord(record);
        // Both events and the record are stored, so three rows exist before the upload.
        assertEquals(3, stored());
        // One day back puts all three rows in yesterday, which the upload picks up.
        age(DAY);

        reporter.uploadStats();
        waitFor(() -> stored() == 0);

        assertEquals(1, stub.received("/applog/uplog").size());
        BackendStub.Request batch = stub.received("/applog/uplog").get(0);
        JsonObject json = new JsonParser().parse(batch.bodyText()).getAsJsonObject();
        // The batch groups rows by kind into arrays: click, online, and detailop, where the record
        // named read lands.
        assertEquals("share@#wx", json.getAsJsonArray("click").get(0).getAsString());
        assertEquals(1, json.getAsJsonArray("online").size());
        assertTrue(json.getAsJsonArray("detailop").get(0).getAsString().startsWith("read@#"));
        assertTrue(json.get("batchno").getAsString().endsWith("_0"));
        assertEquals(0, stored());
    }

    @Test
    public void todayStaysARefusedDayIsKeptAndTooOldIsDropped() throws Exception {
        StatsReporter reporter = StatsReporter.getInstance(context);
        // Answering status "1" makes the reporter treat the batch as refused.
        stub.on("/applog/uplog", (req, s) -> "{\"status\":\"1\"}");
        reporter.reportEvent("click", "old@#null");
        // After both age calls the first row is 31 days old, the second one day old and the third
        // is from now.
        age(30 * DAY);
        reporter.reportEvent("click", "yesterday@#null");
        age(DAY);
        reporter.reportEvent("click", "today@#null");

        reporter.uploadStats();
        // The extra sleep and idle give the reporter time to handle the refused answer before rows
        // are counted.
        waitFor(() -> stub.received("/applog/uplog").size() == 1);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        String body = stub.received("/applog/uplog").get(0).bodyText();
        assertTrue(body.contains("yesterday@#null"));
        assertTrue(!body.contains("today@#null"));
        // Refused (status "1"): yesterday stays for the next start; the 30-day-old row is gone.
        assertEquals(2, stored());
    }

    @Test
    public void aScreenLeftAfterASecondStoresItsOnlineTimeUnderItsPageName() throws Exception {
        // setup() brings the feedback screen to resumed; pausing it after more than a second is
        // expected to store one online row for it.
        org.robolectric.android.controller.ActivityController<OfflineFeedbackActivity> screen =
                org.robolectric.Robolectric.buildActivity(OfflineFeedbackActivity.class).setup();
        Thread.sleep(1100);
        screen.pause();
        org.json.JSONArray online = StatsDatabase.getInstance(context)
                .queryBatch("click", "online", "detailop", 0, Long.MAX_VALUE, 10, 0).getOnlineArray();
        screen.stop().destroy();

        // Online rows join fields with "@#": the first is the time on screen, at least 1 after the
        // 1.1-second wait, and the third is the page name.
        String[] fields = online.getString(0).split("@#");
        assertTrue(Integer.parseInt(fields[0]) >= 1);
        assertEquals("feedback", fields[2]);
        assertNull(StatsReporter.getInstance(context).getConfigValue("Welcome"));
    }
}

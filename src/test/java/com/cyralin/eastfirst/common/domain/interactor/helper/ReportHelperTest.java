/*
 * Drives ReportHelper's statistics posts against BackendStub and reads what arrived. Each test
 * triggers a post and polls with waitFor until the server or the preferences show the effect. It
 * then decodes the request's Base64 code parameter into tab-separated fields. The upgrade test
 * pre-sets install_app and app_ver so the call sees an earlier install of another version.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.config.AppStrings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest {

    private BackendStub stub;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void tearDown() {
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Polls for up to 5 s of real time, idling the main looper between checks; on timeout it
     * returns silently, so the caller's next assertion is what fails.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private String[] line(BackendStub.Request request) throws Exception {
        // The code parameter is Base64 of a UTF-8 line with tab-separated fields; callers index
        // into it, e.g. field 11 is "0" for an install and "1" for an upgrade below.
        return new String(Base64.decode(request.param("code"), Base64.DEFAULT), "UTF-8").split("\t");
    }

    @Test
    public void theInstallLogGoesOnceAndTheOpenLogOnEachStart() throws Exception {
        ReportHelper.postInstallAndOpenLog();
        // app_ver being stored marks that the first call's work has finished.
        waitFor(() -> PreferenceUtils.getString(context, "app_ver", null) != null);
        String[] install = line(stub.received("/appstatistics/install").get(0));
        assertEquals("0", install[11]);
        assertEquals(AppStrings.appVer, PreferenceUtils.getString(context, "app_ver", null));
        int installs = stub.received("/appstatistics/install").size();
        int opens = stub.received("/appstatistics/online").size();

        ReportHelper.postInstallAndOpenLog();
        waitFor(() -> stub.received("/appstatistics/online").size() == opens + 1);
        // The extra wait gives a late duplicate install post time to arrive before the counts are
        // compared.
        Thread.sleep(200);
        assertEquals(installs, stub.received("/appstatistics/install").size());
        assertEquals(opens + 1, stub.received("/appstatistics/online").size());
    }

    @Test
    public void aNewVersionSendsAnUpgradeLog() throws Exception {
        PreferenceUtils.putBoolean(context, "install_app", false);
        PreferenceUtils.putString(context, "app_ver", "old");
        ReportHelper.postInstallAndOpenLog();
        waitFor(() -> stub.received("/appstatistics/install").size() == 1);

        String[] upgrade = line(stub.received("/appstatistics/install").get(0));
        assertEquals("1", upgrade[11]);
        // Field 15 carries the version stored before the call, here "old".
        assertEquals("old", upgrade[15]);
    }

    /** "a>>" encodes as "YT4+": the plus reaches the server as a plus, not a space. */
    @Test
    public void theShareStatReachesTheServerUnchanged() throws Exception {
        // The tab ends the first field, so decoding field 0 on the server must give back the raw
        // a>> text.
        ReportHelper.postEncodedUrl("a>>\tshare");
        waitFor(() -> stub.received("/appstatistics/share").size() == 1);
        assertEquals("a>>", line(stub.received("/appstatistics/share").get(0))[0]);
    }

    @Test
    public void theReadNewsTaskIsRetriedOnAnErrorCodeAndCountedOnSuccess() throws Exception {
        // The expected total is three requests, so the first two answers carry err_code -1 and the
        // third carries 0.
        stub.on("/taskfinish/read_news", (req, s) ->
                s.received("/taskfinish/read_news").size() < 3 ? "{\"err_code\":\"-1\"}" : "{\"err_code\":\"0\"}");
        ReportHelper.postWithRetry(ApiUrls.readNewsTaskUrl);
        // read_count, keyed by the current accid, reaching 1 marks that the successful answer was
        // counted.
        waitFor(() -> PreferenceUtils.getInt(context, "read_count" + AccountManager.getInstance(context).getAccid(), 0) == 1);

        assertEquals(3, stub.received("/taskfinish/read_news").size());
        assertEquals("0", stub.received("/taskfinish/read_news").get(0).param("accid"));
    }
}

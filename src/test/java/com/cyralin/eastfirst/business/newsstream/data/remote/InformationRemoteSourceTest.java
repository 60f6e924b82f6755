/*
 * Robolectric tests for InformationRemoteSource against a local BackendStub. They cover paging the
 * news feed by start and end keys, reporting a closed item, and a per-channel cache of a fetched
 * page. fetch turns the callback-based fetchInformation into a blocking call, using waitFor to
 * pump the main looper for up to 30 seconds.
 */
package com.cyralin.eastfirst.business.newsstream.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyralin.common.base.BaseAsyncTask;
import com.cyralin.eastfirst.business.newsstream.data.model.InformationEntity;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class InformationRemoteSourceTest {

    private BackendStub stub;
    /**
     * JUnit builds a new test instance for each test method, so each test uses its own source.
     */
    private final InformationRemoteSource source = new InformationRemoteSource();

    @Before
    public void startBackend() throws Exception {
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
    }

    @After
    public void stopBackend() {
        // The URL is cleared before the stub stops, the reverse of the order in the image-album
        // tests.
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Works like waitUntil in the album tests, but with a 30-second limit.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private InformationEntity fetch(String startKey) throws InterruptedException {
        // Slot 0 records what doInBackground received and slot 1 what onNext received. The array
        // is needed because the anonymous class can only capture an effectively final reference.
        final InformationEntity[] got = new InformationEntity[2];
        source.fetchInformation(AppUtils.getContext(), new BaseAsyncTask<InformationEntity>() {
            @Override
            public boolean doInBackground(InformationEntity entity) {
                got[0] = entity;
                return true;
            }

            @Override
            public void onNext(InformationEntity entity) {
                got[1] = entity;
            }
        }, "1", startKey, "toutiao", "0", "toutiao", null, "toutiao");
        waitFor(() -> got[1] != null);
        // This checks identity, not equality: the page given to onNext must be the same object the
        // background step saw.
        assertTrue("the background step saw the page", got[0] == got[1]);
        return got[1];
    }

    @Test
    public void secondPageFollowsTheEndKeyOfTheFirst() throws Exception {
        // An empty start key asks for the first page, which has eight items in the stub's data.
        InformationEntity first = fetch("");
        assertEquals(8, first.getData().size());
        assertEquals("冬至将至 各地迎来降温", first.getData().get(0).getTopic());

        // The second page uses the first page's end key and has four items. The stub's second
        // recorded feed request, index 1, must carry that key as startkey and toutiao as type.
        InformationEntity second = fetch(first.getEndkey());
        assertEquals(4, second.getData().size());
        assertEquals("社区便民服务再升级", second.getData().get(0).getTopic());
        assertEquals(first.getEndkey(), stub.received("/appsearch").get(1).param("startkey"));
        assertEquals("toutiao", stub.received("/appsearch").get(1).param("type"));
    }

    @Test
    public void closedNewsIsReportedWithItsUrl() throws Exception {
        // Takes the third item of the first page, reports action 1 for it, and expects that action
        // and the item's URL at the close endpoint.
        NewsEntity entity = fetch("").getData().get(2);
        source.reportNewsAction(1, entity, "toutiao", null);
        waitFor(() -> !stub.received("/newsoperate/close").isEmpty());
        BackendStub.Request report = stub.received("/newsoperate/close").get(0);
        assertEquals(entity.getUrl(), report.param("url"));
        assertEquals("1", report.param("action"));
    }

    @Test
    public void savedPageIsReadBackPerChannel() throws Exception {
        InformationEntity page = fetch("");
        // The save runs asynchronously, so the read is polled until it returns a page. Item 7, the
        // last of the eight, and the end key must then match. Reading the shehui channel still
        // returns null, which shows the cache is kept per channel.
        source.saveInformationAsync(AppUtils.getContext(), "toutiao", "news_list", page);
        waitFor(() -> source.readCachedInformation(AppUtils.getContext(), "toutiao", "news_list") != null);
        InformationEntity cached = source.readCachedInformation(AppUtils.getContext(), "toutiao", "news_list");
        assertEquals(page.getData().get(7).getTopic(), cached.getData().get(7).getTopic());
        assertEquals(page.getEndkey(), cached.getEndkey());
        assertNull(source.readCachedInformation(AppUtils.getContext(), "shehui", "news_list"));
    }
}

/*
 * Checks that ChannelListManager loads the channel list from the backend, falls back to its cache
 * when the backend is gone, and publishes numbered codes through NotifyObservable as it does so.
 * The observer field records every code posted. listenAndServe subscribes it and starts a
 * BackendStub, and stopListening removes it and clears the backend URL after each test.
 * waitForCodes pumps the main looper until enough codes have arrived.
 */
package com.cyralin.eastfirst.business.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.support.NotifyObservable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class ChannelListManagerTest {

    private final List<Integer> codes = new ArrayList<>();
    /**
     * Casts each notification's data to NotifyMsgEntity and keeps its code in arrival order; any
     * other payload type would throw ClassCastException here.
     */
    private final Observer observer = (o, data) -> codes.add(((NotifyMsgEntity) data).getCode());

    @After
    public void stopListening() {
        NotifyObservable.getInstance().deleteObserver(observer);
        ApiServiceFactory.setBackendUrl(null);
    }

    /** Listens for the manager's codes and points the app at a new backend stand-in. */
    private BackendStub listenAndServe() throws Exception {
        NotifyObservable.getInstance().addObserver(observer);
        BackendStub stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        return stub;
    }

    /**
     * Idles the main looper and sleeps 10 ms between checks until count codes are recorded. It
     * fails after 30 seconds, putting the codes seen so far in the message.
     */
    private void waitForCodes(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (codes.size() < count) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("codes so far " + codes);
            }
            Thread.sleep(10);
        }
    }

    /**
     * Joins the type of each channel in the manager's current list with single spaces and trims
     * the trailing one, giving for example "toutiao shehui yule video" for four channels.
     */
    private String types() {
        StringBuilder types = new StringBuilder();
        for (TitleInfo info : ChannelListManager.getInstance(AppUtils.getContext()).getChannelList()) {
            types.append(info.getType()).append(' ');
        }
        return types.toString().trim();
    }

    @Test
    public void channelsComeFromTheNetworkThenFromTheCacheWhenTheNetworkFails() throws Exception {
        BackendStub stub = listenAndServe();
        ChannelListManager manager = ChannelListManager.getInstance(AppUtils.getContext());
        // Emptying the list first means the check after loading shows only what this load filled
        // in.
        manager.getChannelList().clear();
        manager.loadChannelsAsync();
        waitForCodes(1);
        assertEquals("[25]", codes.toString());
        assertEquals("toutiao shehui yule video", types());
        // The first /columns02 request must carry an appid parameter.
        assertTrue(stub.received("/columns02").get(0).params.containsKey("appid"));
        stub.stop();

        // The backend is gone: the cached list is published first, then the failure.
        manager.getChannelList().clear();
        codes.clear();
        manager.loadChannelsAsync();
        waitForCodes(2);
        assertEquals("[25, 26]", codes.toString());
        assertEquals("toutiao shehui yule video", types());
    }

    @Test
    public void aListBeingReadIsNotRefilledByTheNextLoad() throws Exception {
        BackendStub stub = listenAndServe();
        ChannelListManager manager = ChannelListManager.getInstance(AppUtils.getContext());
        manager.loadChannelsAsync();
        waitForCodes(1);
        // The iterator is taken after the first load and advanced one step before the second load
        // starts.
        Iterator<TitleInfo> reading = manager.getChannelList().iterator();
        reading.next();
        manager.loadChannelsAsync();
        // Codes are not cleared in this test, so three means two more codes arrived after the
        // first load's single one.
        waitForCodes(3);
        stub.stop();
        int read = 1;
        for (; reading.hasNext(); reading.next()) {
            read++;
        }
        // The iterator still walks exactly four entries, one read before and three after, matching
        // the four channels; the second load did not add entries to the list being read.
        assertEquals(4, read);
    }
}

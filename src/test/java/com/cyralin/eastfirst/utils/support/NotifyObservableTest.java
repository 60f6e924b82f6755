/*
 * Checks that NotifyObservable hands posted codes to java.util.Observer instances on the main
 * thread, in the order they were posted. A code posted from a worker thread is not delivered until
 * the main looper runs, while one posted on the main thread arrives during the call. The observer
 * is removed in finally because the observable is a shared singleton.
 */
package com.cyralin.eastfirst.utils.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class NotifyObservableTest {

    @Test
    public void codePostedFromAnyThreadReachesObserversOnTheMainThread() throws Exception {
        final List<Integer> codes = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();
        Observer observer = (o, arg) -> {
            codes.add(((NotifyMsgEntity) arg).getCode());
            threads.add(Thread.currentThread());
        };
        NotifyObservable.getInstance().addObserver(observer);
        try {
            Thread poster = new Thread(() -> NotifyObservable.getInstance().postCode(9001));
            poster.start();
            // join makes sure the post has happened, so the empty list shows that delivery waits
            // for the looper.
            poster.join();
            assertTrue(codes.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            // Posted on the main thread after idling, this code must arrive without another idle
            // for the list check below to pass.
            NotifyObservable.getInstance().postCode(9002);
            assertEquals(List.of(9001, 9002), codes);
            // The worker's code was handled on the main looper's thread, not on the thread that
            // posted it.
            assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        } finally {
            NotifyObservable.getInstance().deleteObserver(observer);
        }
    }
}

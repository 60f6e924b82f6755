/*
 * Drives the search screen against a local BackendStub: each test types words, taps search, then
 * polls until the list adapter reaches a count or its last row shows a given text. The last
 * adapter position is the load-more footer, and building its view with getView is what asks for
 * the next page, so the tests page forward by rendering that position. Failures are made by
 * pointing the API at a stub that was started and stopped at once, then pointing back at the live
 * stub before retrying.
 */
package com.cyralin.eastfirst.business.search.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.common.data.remote.api.ApiServiceFactory;
import com.cyralin.fasteastnews.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class NewsSearchActivityTest {

    private BackendStub stub;
    private NewsSearchActivity activity;
    private ListView list;

    @Before
    public void open() throws Exception {
        // The stub runs and its URL is set before the activity is built, so every request the
        // screen makes goes to it.
        stub = BackendStub.start();
        ApiServiceFactory.setBackendUrl(stub.url());
        activity = Robolectric.buildActivity(NewsSearchActivity.class).setup().get();
        list = (ListView) activity.findViewById(R.id.lv_search_result);
    }

    @After
    public void close() {
        // Resets the shared backend URL so no later test reaches this stub after it stops.
        ApiServiceFactory.setBackendUrl(null);
        stub.stop();
    }

    /**
     * Runs queued main-looper tasks between checks so that answers posted to the main thread are
     * delivered, and fails after 30 seconds instead of hanging.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }

    private void search(String words) {
        ((EditText) activity.findViewById(R.id.et_search_input)).setText(words);
        activity.findViewById(R.id.btn_search).performClick();
    }

    /**
     * Reads the status text of a freshly built footer view, the adapter's last position.
     */
    private String footerText() {
        ListAdapter adapter = list.getAdapter();
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        return ((TextView) footer.findViewById(R.id.load_more_error_tv)).getText().toString();
    }

    @Test
    public void matchesAreListedWithTheWordsInRedAndATapOpensOne() throws Exception {
        search("今日");
        // Three rows: the two matches plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 3);
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            Spanned title = (Spanned) ((TextView) row.findViewById(R.id.tv_topic)).getText();
            ForegroundColorSpan[] red = title.getSpans(0, title.length(), ForegroundColorSpan.class);
            assertEquals(1, red.length);
            assertEquals(Color.RED, red[0].getForegroundColor());
            assertEquals("今日", title.subSequence(title.getSpanStart(red[0]), title.getSpanEnd(red[0])).toString());
        }
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.iv) != null);
        // The typed words reach the backend as the keywords parameter.
        assertEquals("今日", stub.received("/appsearch").get(0).param("keywords"));

        // The footer asks for the next page, which is empty: the end state.
        list.getAdapter().getView(2, null, list);
        waitFor(() -> footerText().equals("没有更多数据"));
        // Two requests: the first page and the empty second page.
        assertEquals(2, stub.received("/appsearch").size());

        NewsSearchInfo.NewsData second = (NewsSearchInfo.NewsData) list.getAdapter().getItem(1);
        // Clicking the second match must start the detail screen with a TopNewsInfo whose URL is
        // that row's URL.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(intent.getComponent().getShortClassName().contains("NewsDetail"));
        assertEquals(second.getUrl(), ((TopNewsInfo) intent.getSerializableExtra("topNewsInfo")).getUrl());
    }

    @Test
    public void loadMoreAppendsPagesUntilTheEnd() throws Exception {
        search("精选");
        // Nine rows: eight results plus the footer.
        waitFor(() -> list.getAdapter().getCount() == 9);

        // The next page fails: the footer offers a retry, which loads it.
        BackendStub gone = BackendStub.start();
        gone.stop();
        ApiServiceFactory.setBackendUrl(gone.url());
        waitFor(() -> footerText().equals("数据加载失败"));
        ApiServiceFactory.setBackendUrl(stub.url());
        // Clicking the footer at position 8 retries the failed page; 17 rows means eight more
        // results plus the footer.
        list.getAdapter().getView(8, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 17);

        int[] sizes = {23};
        for (int size : sizes) {
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            waitFor(() -> list.getAdapter().getCount() == size);
        }
        list.getAdapter().getView(22, null, list);
        list.getAdapter().getView(22, null, list);
        waitFor(() -> footerText().equals("没有更多数据"));
        // The live stub counts page one, the retried page two, the page that brings 23 rows and
        // the empty last page; the failed request went to the stopped stub.
        assertEquals(4, stub.received("/appsearch").size());
    }

    @Test
    public void aFailedFirstPageOffersARetryWhichLoadsIt() throws Exception {
        BackendStub gone = BackendStub.start();
        gone.stop();
        ApiServiceFactory.setBackendUrl(gone.url());
        search("今日");
        // With the first page failed, the adapter holds only the footer, showing the failure text.
        waitFor(() -> list.getAdapter().getCount() == 1 && footerText().equals("数据加载失败"));
        ApiServiceFactory.setBackendUrl(stub.url());
        list.getAdapter().getView(0, null, list).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void aWordWithNoMatchShowsTheEmptyText() throws Exception {
        search("火星");
        // No matches ends with the empty view shown and no rows at all, not even a footer.
        waitFor(() -> activity.findViewById(R.id.tv_search_empty).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }
}

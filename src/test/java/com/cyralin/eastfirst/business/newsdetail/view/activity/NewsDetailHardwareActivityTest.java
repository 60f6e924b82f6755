/*
 * Robolectric tests for the news-detail screens. They check that the intents built by
 * NewsNavigator open the hardware-drawn, software-drawn and video web pages, and that each page
 * loads the item's URL into its WebView. They also check that the title bar's back button walks
 * the WebView history before it finishes the activity. loadedUrl reads the URL from the WebView's
 * shadow, so every page under test must have a WebView with the id curlWebView.
 */
package com.cyralin.eastfirst.business.newsdetail.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.video.view.activity.WebViewForVideoActivity;
import com.cyralin.eastfirst.utils.NewsNavigator;
import com.cyralin.fasteastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailHardwareActivityTest {

    /**
     * Asks Robolectric's shadow for the last URL the page passed to its WebView. The cast throws
     * if the curlWebView id belongs to a view that is not a WebView.
     */
    private static String loadedUrl(Activity page) {
        return shadowOf((WebView) page.findViewById(R.id.curlWebView)).getLastLoadedUrl();
    }

    @Test
    public void articleAndVideoPagesLoadTheItemUrl() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TopNewsInfo article = new TopNewsInfo();
        article.setUrl("http://mini.example/a/n1001.html");
        NewsNavigator.openNewsDetail(home, article, "0", "toutiao", "list");
        // This takes the intent the navigator started from home. That same intent then builds the
        // target activity, so the extras under test are exactly the ones the navigator wrote.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume, so the page has asked its
        // WebView to load before loadedUrl is read.
        assertEquals(article.getUrl(), loadedUrl(Robolectric.buildActivity(NewsDetailHardwareActivity.class, intent).setup().get()));
        // The software-drawn page takes the same extras.
        assertEquals(article.getUrl(), loadedUrl(Robolectric.buildActivity(NewsDetailNotHardwareActivity.class, intent).setup().get()));

        NewsNavigator.openWebVideoByUrl(home, "video", "http://mini.example/v/v2001.html", "list");
        // The article intent was already taken off the queue above, so this returns the video
        // intent.
        intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewForVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://mini.example/v/v2001.html",
                loadedUrl(Robolectric.buildActivity(WebViewForVideoActivity.class, intent).setup().get()));
    }

    @Test
    public void backGoesThroughThePageHistoryBeforeClosing() {
        TopNewsInfo article = new TopNewsInfo();
        article.setUrl("http://mini.example/a/n1002.html");
        Intent intent = new Intent().putExtra("topNewsInfo", article);
        NewsDetailHardwareActivity page = Robolectric.buildActivity(NewsDetailHardwareActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.curlWebView);
        // The back button is the first child of the title bar's first child, so a change to the
        // title bar layout would make this pick a different view.
        ViewGroup bar = (ViewGroup) ((ViewGroup) page.findViewById(R.id.titleBar)).getChildAt(0);
        // While the WebView reports history, a tap goes back once and the page stays open. Once
        // canGoBack is false, the same tap finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        bar.getChildAt(0).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        bar.getChildAt(0).performClick();
        assertTrue(page.isFinishing());
    }
}

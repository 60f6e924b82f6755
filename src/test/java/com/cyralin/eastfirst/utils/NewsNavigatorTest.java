/*
 * Checks that NewsNavigator's two open methods start the right screen with the row's extras. A
 * news row must open NewsDetailHardwareActivity carrying the item and the index, type and from
 * strings. A video row must open VideoDetailActivity with the restart flag and its index.
 */
package com.cyralin.eastfirst.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.business.newsdetail.view.activity.NewsDetailHardwareActivity;
import com.cyralin.eastfirst.business.video.view.activity.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsNavigatorTest {

    /** A news row opens its detail screen with the item, its list position, channel and source. */
    @Test
    public void newsAndVideoRowsOpenTheirScreensWithTheRowExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl("https://news.example/a.html");

        // The arguments after the item are the list position, channel type and source, which come
        // back as the index, type and from extras.
        NewsNavigator.openNewsDetail(activity, info, "3", "toutiao", "list");
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailHardwareActivity.class.getName(), news.getComponent().getClassName());
        // The item read back from the extra is compared by url, not by identity.
        assertEquals(info.getUrl(), ((TopNewsInfo) news.getSerializableExtra("topNewsInfo")).getUrl());
        assertEquals("3", news.getStringExtra("index"));
        assertEquals("toutiao", news.getStringExtra("type"));
        assertEquals("list", news.getStringExtra("from"));

        // The true argument must arrive as the restart extra. Because getBooleanExtra defaults to
        // false, the assertion fails if the extra is missing.
        NewsNavigator.openVideoDetail(activity, info, true, "4", "shipin", "list", false);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getBooleanExtra("restart", false));
        assertEquals("4", video.getStringExtra("index"));
    }
}

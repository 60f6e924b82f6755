/*
 * Tests DspNavigator's two helpers. openDspPage must start WebViewActivity with the ad url and the
 * source as extras. The news item and its channel type go a separate way: the intent holds only a
 * key, and ObjectCache maps that key to a ShareAdInfo wrapping the same item instance. mergeInfo
 * must keep the linked item's url while copying the loaded item's topic and video flag into it.
 */
package com.cyralin.eastfirst.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.ObjectCache;
import com.cyralin.eastfirst.common.domain.model.ShareAdInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DspNavigatorTest {

    /** The ad page opens in WebViewActivity, and the news item beside the ad reaches it once. */
    @Test
    public void dspPageOpensWebViewWithTheNewsHandedThroughObjectCache() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TopNewsInfo info = new TopNewsInfo();
        info.setUrl("https://news.example/a.html");

        // The arguments are the ad url, the news item, its type and the from source.
        DspNavigator.openDspPage(activity, "https://ad.example/page", info, "toutiao", "from_dsp");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.cyralin.eastfirst.common.view.activity.WebViewActivity", next.getComponent().getClassName());
        assertEquals("https://ad.example/page", next.getStringExtra("url"));
        assertEquals("from_dsp", next.getStringExtra("from"));
        // assertSame, not assertEquals, shows that the very same item object is handed on through
        // the cache.
        ShareAdInfo handed = (ShareAdInfo) ObjectCache.getInstance(activity).get(next.getStringExtra("extendParamKey"));
        assertSame(info, handed.getInfo());
        assertEquals("toutiao", handed.getType());
    }

    /** A deep-linked item known by its url takes the details of the loaded item (MainActivity). */
    @Test
    public void mergeInfoFillsTheLinkedItemFromTheLoadedOne() {
        TopNewsInfo linked = new TopNewsInfo();
        linked.setUrl("https://news.example/v.html");
        TopNewsInfo loaded = new TopNewsInfo();
        loaded.setTopic("标题");
        loaded.setIsvideo(1);

        // The linked item is changed in place. loaded has no url, so the url checked below must be
        // the one linked already had.
        DspNavigator.mergeInfo(linked, loaded);

        assertEquals("https://news.example/v.html", linked.getUrl());
        assertEquals("标题", linked.getTopic());
        assertEquals(1, linked.getIsvideo());
    }
}

/*
 * Checks that NewsLabelHelper.fillTagLabels fills a row of TextView tags for a news item shown in
 * a given channel. The labels helper parses the item JSON into a NewsEntity and a TitleInfo
 * carrying only the channel type, lets fillTagLabels fill the shared layout, then joins each
 * child's text with a trailing '|' so a whole row compares as one string. The expected texts are
 * produced by AppUtils formatting and styling, so the test follows those helpers rather than fixed
 * label strings.
 */
package com.cyralin.eastfirst.business.newsstream.view.helper;

import static org.junit.Assert.assertEquals;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsLabelHelperTest {

    /**
     * Shared by every labels call in a test, so each assertion sees the layout as fillTagLabels
     * leaves it after the previous call.
     */
    private final LinearLayout tags = new LinearLayout(AppUtils.getContext());

    private String labels(String newsJson, String channel) {
        NewsEntity entity = new Gson().fromJson(newsJson, NewsEntity.class);
        // Only "type" is set from the channel argument, for example "toutiao" or "nuanwen"; every
        // other TitleInfo field keeps its Gson default.
        TitleInfo titleInfo = new Gson().fromJson("{\"type\":\"" + channel + "\"}", TitleInfo.class);
        NewsLabelHelper.fillTagLabels(entity, tags, titleInfo);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Every child is cast to TextView. Each label adds its text plus '|', so one label "X"
            // gives "X|" and no labels give "".
            texts.append(((TextView) tags.getChildAt(i)).getText()).append('|');
        }
        return texts.toString();
    }

    @Test
    public void tagsComeInOrderElseTheDateFromEitherTsForm() {
        // ts as a date-time string goes through formatDate, while at the next assertion the same
        // field as a millisecond count goes through formatTimestamp; each form yields exactly one
        // label.
        assertEquals(AppUtils.formatDate("2026-12-16 20:00") + "|",
                labels("{\"ts\":\"2026-12-16 20:00\"}", "toutiao"));
        assertEquals(AppUtils.formatTimestamp(1797400000000L) + "|",
                labels("{\"ts\":\"1797400000000\"}", "toutiao"));
        // a hidden date leaves the row without label
        assertEquals("", labels("{\"ts\":\"1797400000000\",\"hiddendate\":1}", "toutiao"));

        // These reference views get their text from setTagStyle with the codes the helper is
        // expected to use. The expected order is pinned, ad, warm, although the JSON lists isadv
        // first.
        TextView pinned = new TextView(AppUtils.getContext());
        AppUtils.setTagStyle(pinned, 8, false);
        TextView ad = new TextView(AppUtils.getContext());
        AppUtils.setTagStyle(ad, 0, false);
        TextView warm = new TextView(AppUtils.getContext());
        AppUtils.setTagStyle(warm, 6, false);
        assertEquals(pinned.getText() + "|" + ad.getText() + "|" + warm.getText() + "|",
                labels("{\"isadv\":\"1\",\"suptop\":\"1001\",\"isnxw\":\"1\"}", "toutiao"));
        // the warm-news tag is not shown in its own channel
        assertEquals(pinned.getText() + "|" + ad.getText() + "|",
                labels("{\"isadv\":\"1\",\"suptop\":\"1001\",\"isnxw\":\"1\"}", "nuanwen"));
    }
}

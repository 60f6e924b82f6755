/*
 * Robolectric tests for NewsListAdapter. They check which row view type it picks from each item's
 * flags and the channel's type, and what tapping a row does. Adapters are built from TitleInfo and
 * NewsEntity lists parsed by Gson. types renders getItemViewType for every row as a list string,
 * so each expectation reads as one row per position.
 */
package com.cyralin.eastfirst.business.newsstream.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.utils.ClickThrottle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListAdapterTest {

    /**
     * A field initializer, so each test method gets a fresh host activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private NewsListAdapter adapter(String channelJson, String newsJson) {
        TitleInfo titleInfo = new Gson().fromJson(channelJson, TitleInfo.class);
        List<NewsEntity> news = new Gson().fromJson(newsJson, new TypeToken<List<NewsEntity>>() { }.getType());
        return new NewsListAdapter(activity, titleInfo, news);
    }

    private static String types(NewsListAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types.toString();
    }

    /**
     * Six rows in order: a picture item with one lbimg, a pinned picture item with suptop, an item
     * with three miniimg, a videonews-only item, an isvideo-only item, and an ad also marked as a
     * picture.
     */
    private static final String ROWS = "[{\"ispicnews\":\"1\",\"lbimg\":[{}]},"
            + "{\"ispicnews\":\"1\",\"suptop\":\"1001\"},"
            + "{\"miniimg\":[{},{},{}]},"
            + "{\"videonews\":\"1\",\"isvideo\":\"0\"},"
            + "{\"videonews\":\"0\",\"isvideo\":\"1\"},"
            + "{\"isadv\":\"1\",\"ispicnews\":\"1\"}]";

    @Test
    public void imageModeOnMobileKeepsPicturesOnlyForPinnedAndAdRows() {
        // In toutiao, rows 3 and 4 give 7 and 0. In a dy column they swap to 0 and 7, so video
        // comes from videonews there and from isvideo in subscribe columns.
        assertEquals("[3, 3, 2, 7, 0, 4]", types(adapter("{\"type\":\"toutiao\"}", ROWS)));
        // a subscribe column tells video by isvideo
        assertEquals("[3, 3, 2, 0, 7, 4]", types(adapter("{\"type\":\"dy\",\"columntype\":1}", ROWS)));

        // With image_mode on, rows 0, 2, 3 and 4 fall back to type 0. Only the pinned row (3) and
        // the ad row (4) keep their types.
        PreferenceUtils.putBoolean(activity, "image_mode", true);
        assertEquals("[0, 3, 0, 0, 0, 4]", types(adapter("{\"type\":\"toutiao\"}", ROWS)));
    }

    /** ClickThrottle keeps the time of the last tap of any earlier test. */
    static void allowClick() {
        // Sets the stored last-tap time to -800, so a tap made by an earlier test cannot block the
        // next performClick.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", -800L);
    }

    @Test
    public void subscribeVideoTapOpensTheVideoAsSubscribeAndAnAdTapReachesTheCallback() {
        NewsListAdapter adapter = adapter("{\"type\":\"dy\",\"name\":\"订阅\",\"columntype\":1}", ROWS);
        List<Object> clicked = new ArrayList<>();
        adapter.setClickCallback((view, data) -> clicked.add(data));
        ListView list = new ListView(activity);

        allowClick();
        // Row 4 is the isvideo item. In the subscribe column, tapping it starts the video with
        // type subscribe and also sets the entity's own type to subscribe.
        adapter.getView(4, null, list).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("subscribe", video.getStringExtra("type"));
        assertEquals("subscribe", ((NewsEntity) adapter.getItem(4)).getType());

        allowClick();
        // Tapping the ad row hands the item to the click callback and also starts WebViewActivity.
        adapter.getView(5, null, list).performClick();
        assertEquals(adapter.getItem(5), clicked.get(0));
        assertEquals("com.cyralin.eastfirst.common.view.activity.WebViewActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Changes settings on SettingActivity and then checks each one through the code that reads it:
 * NewsListAdapter for text size and image mode, and MainInteractor for night mode. Each test
 * builds its own page and only flips controls. The Gson and channel fields are plain fixtures
 * shared by both tests.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.newsstream.view.adapter.NewsListAdapter;
import com.cyralin.eastfirst.common.domain.interactor.impl.MainInteractor;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Each setting lands in the preference that its reader uses. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private final Gson gson = new Gson();
    /**
     * A minimal channel parsed from JSON, enough for NewsListAdapter's constructor.
     */
    private final TitleInfo channel = gson.fromJson("{\"type\":\"toutiao\",\"name\":\"推荐\"}", TitleInfo.class);

    @Test
    public void textSizeShowsInNewsRows() {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Medium is the checked size on a fresh page, so clicking big is a real change.
        assertTrue(((RadioButton) page.findViewById(R.id.rb_text_middle)).isChecked());
        page.findViewById(R.id.rb_text_big).performClick();

        NewsEntity news = gson.fromJson("{\"topic\":\"标题\",\"url\":\"http://n.example/1.html\",\"urlpv\":\"0\"}", NewsEntity.class);
        NewsListAdapter adapter = new NewsListAdapter(page, channel, Collections.singletonList(news));
        View row = adapter.getView(0, null, new FrameLayout(page));
        TextView title = (TextView) row.findViewById(R.id.tv_topic);
        // Big text gives a 20 dp title, compared in pixels with half a pixel of tolerance for
        // rounding.
        assertEquals(DensityUtils.toPx(page, 20), title.getTextSize(), 0.5f);
    }

    @Test
    public void imageAndNightModeReachTheirReaders() {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        NewsEntity picture = gson.fromJson("{\"topic\":\"图\",\"url\":\"http://n.example/2.html\","
                + "\"miniimg\":[{\"src\":\"http://n.example/2.jpg\"}]}", NewsEntity.class);
        // The item with one miniimg source gets view type 1 before the image-mode box is clicked
        // and 0 after, which shows the setting reaching the list.
        assertEquals(1, new NewsListAdapter(page, channel, Collections.singletonList(picture)).getItemViewType(0));
        ((CheckBox) page.findViewById(R.id.cb_image_mode)).performClick();
        // Off WiFi a picture row shows as a text row.
        assertEquals(0, new NewsListAdapter(page, channel, Collections.singletonList(picture)).getItemViewType(0));

        ((CheckBox) page.findViewById(R.id.cb_night_mode)).performClick();
        // The static flag is cleared first so that only applyNightMode, reading the saved setting,
        // can set it, and it is cleared again afterwards so it does not leak into other tests.
        BaseApplication.mIsNightModeB = false;
        new MainInteractor(page).applyNightMode();
        assertTrue(BaseApplication.mIsNightModeB);
        BaseApplication.mIsNightModeB = false;
    }
}

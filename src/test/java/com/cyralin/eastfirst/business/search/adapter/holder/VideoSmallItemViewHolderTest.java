/*
 * Checks how the small video row in search results binds a result's date: a date-string timestamp
 * is formatted into the time area, and rebinding the same recycled view to a result with
 * hiddendate set empties that area.
 */
package com.cyralin.eastfirst.business.search.adapter.holder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.business.search.data.NewsSearchInfo;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoSmallItemViewHolderTest {

    /**
     * Gson fills only the fields given in the JSON, so each case sets just what the binder reads.
     */
    private static NewsSearchInfo.NewsData result(String json) {
        return new Gson().fromJson(json, NewsSearchInfo.NewsData.class);
    }

    @Test
    public void dateStringTsIsShownAndARecycledRowLosesAHiddenDate() {
        FrameLayout parent = new FrameLayout(AppUtils.getContext());
        View row = VideoSmallItemViewHolder.bindVideoSmallItem(
                result("{\"title\":\"雪山\",\"isvideo\":\"0\",\"ts\":\"2026-12-16 20:00\"}"), null, parent);
        LinearLayout time = (LinearLayout) row.findViewById(R.id.layout_time);
        assertEquals(AppUtils.formatDate("2026-12-16 20:00"), ((TextView) time.getChildAt(0)).getText().toString());

        // The first row is passed back as the convert view, so the same time layout must lose its
        // child instead of keeping the previous date.
        VideoSmallItemViewHolder.bindVideoSmallItem(
                result("{\"title\":\"街头\",\"isvideo\":\"0\",\"ts\":\"1797400000000\",\"hiddendate\":1}"), row, parent);
        assertEquals(0, time.getChildCount());
    }
}

/*
 * Checks GuideActivity's first-run pager and its skip on later runs. The first test walks to the
 * last of four pages, where the start button appears and the dot row hides, and clicks through to
 * MainActivity. The second sets up the activity once so the isentered preference is stored. It
 * then expects a second instance to start MainActivity and finish at once.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.fasteastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void theGuideShowsItsPagesWithDotsAndTheLastPageButtonOpensTheHomeScreen() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide_bg);
        View start = guide.findViewById(R.id.bt_guide_experice);
        // DFTT shows four pages, one dot each.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) guide.findViewById(R.id.ll_guide_points)).getChildCount());
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertEquals(View.GONE, start.getVisibility());

        // Index 3 is the last of the four pages; reaching it swaps the dot row for the start
        // button.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, guide.findViewById(R.id.ll_guide_points).getVisibility());
        start.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aGuideAlreadySeenGoesStraightToTheHomeScreen() {
        // This first setup only records that the guide was seen; the instance itself is not
        // checked.
        Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertTrue(PreferenceUtils.get(again, "isentered", false));
    }
}

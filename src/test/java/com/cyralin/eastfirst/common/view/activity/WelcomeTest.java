/*
 * Starts the Welcome screen through Robolectric's full lifecycle and checks its bare state: the
 * bottom brand area is visible, the ad image is hidden, and the screen has launched nothing else
 * yet.
 */
package com.cyralin.eastfirst.common.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.cyralin.fasteastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void theBareWelcomeScreenShowsTheBrandAndNoAds() {
        // setup() runs create, start and resume, so each visibility is read after the screen has
        // set up its first state.
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.bottomRl).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.iv_ad_a).getVisibility());
        // getNextStartedActivity gives null only when no intent was started, so the screen must
        // not move on by itself during setup.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}

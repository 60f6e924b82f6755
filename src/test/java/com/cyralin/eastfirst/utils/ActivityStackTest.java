/*
 * Checks the tracked-screen list through MainActivityStack and ActivityStack. Two plain activities
 * are registered; the later one must be on top, and neither counts as a main screen.
 * finishAllExcept must then finish every screen except the one whose class name is given.
 */
package com.cyralin.eastfirst.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStackTest {

    /** "Back to main" finishes every tracked screen but the kept one, which stays open. */
    @Test
    public void finishAllExceptKeepsOnlyTheNamedScreen() {
        Activity kept = Robolectric.buildActivity(Activity.class).setup().get();
        ListActivity other = Robolectric.buildActivity(ListActivity.class).setup().get();
        MainActivityStack.addActivity(kept);
        MainActivityStack.addActivity(other);
        try {
            assertFalse(MainActivityStack.hasMainActivity());
            assertSame(other, ActivityStack.getInstance().getTopActivity());
            // The ListActivity subclass has its own class name, so it is finished even though it
            // extends the kept class.
            ActivityStack.getInstance().finishAllExcept(Activity.class.getCanonicalName());
            assertTrue(other.isFinishing());
            assertFalse(kept.isFinishing());
        } finally {
            // Removing both in finally keeps them out of the shared static list in later tests.
            MainActivityStack.removeActivity(kept);
            MainActivityStack.removeActivity(other);
        }
    }
}

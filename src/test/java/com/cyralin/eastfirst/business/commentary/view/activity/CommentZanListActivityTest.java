/*
 * Opens CommentZanListActivity with no intent extras and checks its title text, a single-row list,
 * and that the back icon finishes the activity.
 */
package com.cyralin.eastfirst.business.commentary.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.fasteastnews.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentZanListActivityTest {

    @Test
    public void showsThePeopleWhoLikedAndBackCloses() {
        Activity activity = Robolectric.buildActivity(CommentZanListActivity.class).setup().get();
        assertEquals("赞过的人", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Exactly one row is expected even though the intent passes no data.
        assertEquals(1, ((ListView) activity.findViewById(R.id.listview)).getAdapter().getCount());
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}

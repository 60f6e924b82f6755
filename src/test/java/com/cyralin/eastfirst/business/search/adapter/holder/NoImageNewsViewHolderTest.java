/*
 * highlightKeywords wraps each keyword in red font markup, ignoring case, so "red" matches "Red".
 * A keyword inside markup already inserted is not wrapped again, and type 2 (video rows) returns
 * the title unchanged.
 */
package com.cyralin.eastfirst.business.search.adapter.holder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NoImageNewsViewHolderTest {

    @Test
    public void everyWordTurnsRedOnceAndTheMarkupIsLeftAlone() {
        // The keywords are listed in a different order from where they appear in the title.
        assertEquals("<font color=red>Red</font> <font color=red>font</font> 初<font color=red>雪</font>",
                NoImageNewsViewHolder.highlightKeywords(0, "Red font 初雪", Arrays.asList("雪", "font", "red")));
        // video rows keep their title as it is
        assertEquals("Red font", NoImageNewsViewHolder.highlightKeywords(2, "Red font", Arrays.asList("red")));
    }
}

package com.cyralin.eastfirst.utils.event;

import com.cyralin.eastfirst.utils.support.ClickLogHelper;

/**
 * Click events by id, logged through ClickLogHelper (the same id space).
 */
public class EventReporter {

    public static void report(String id, String extra) {
        ClickLogHelper.logClick(id, extra);
    }
}

package com.cyralin.common.utils;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public class SchedulerUtils {

    /** The scheduler requests run on, off the main thread. */
    public static Scheduler background() {
        return Schedulers.io();
    }
}

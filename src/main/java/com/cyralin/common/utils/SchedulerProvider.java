package com.cyralin.common.utils;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Background scheduler for log uploads.
 */
public class SchedulerProvider {

    public static Scheduler background() {
        return Schedulers.io();
    }
}

package com.cyralin.common.utils;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * Scheduler that report requests subscribe on.
 */
public class RxSchedulers {

    public static Scheduler getScheduler() {
        return Schedulers.io();
    }
}

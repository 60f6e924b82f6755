/*
 * Runs doWork with its parameters once on an RxJava io worker. execute returns at once, and the
 * boolean that doWork returns is discarded.
 */
package com.cyralin.eastfirst.common.data.network.service;

import rx.Scheduler;
import rx.functions.Action0;
import rx.schedulers.Schedulers;

/**
 * A piece of work run once on a background thread by execute.
 */
public abstract class UseCase<P, R> {

    public abstract boolean doWork(P params);

    public void execute(final P params) {
        final Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new Action0() {
            @Override
            public void call() {
                try {
                    doWork(params);
                } finally {
                    // The worker is unsubscribed in finally, so it is released after its single
                    // task even when doWork throws.
                    worker.unsubscribe();
                }
            }
        });
    }
}

package com.cyralin.eastfirst.common.data.network.subscriber;

import rx.Subscriber;

/**
 * Subscriber for chains whose result nobody waits for.
 */
public class DefaultSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
    }

    @Override
    public void onNext(T t) {
    }
}

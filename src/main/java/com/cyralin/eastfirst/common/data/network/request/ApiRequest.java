package com.cyralin.eastfirst.common.data.network.request;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs a request off the main thread and delivers its result on the main thread.
 */
public class ApiRequest<T> {

    private Observable<T> observable;

    public ApiRequest(Observable<T> observable) {
        this.observable = observable;
    }

    public void subscribe(Subscriber<? super T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}

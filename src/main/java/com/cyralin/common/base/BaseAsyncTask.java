package com.cyralin.common.base;

import android.os.Handler;
import android.os.Looper;

import rx.Subscriber;

/**
 * Subscriber of a background request. {@link #doInBackground} is the one hook that a request
 * chain calls on each result before it is delivered to {@link #onNext}; it answers whether the
 * result held data. That answer is kept through {@link #onBackgroundDone} and read with
 * {@link #getResult()} in {@link #onCompleted()}.
 */
public abstract class BaseAsyncTask<T> extends Subscriber<T> {

    private boolean result;

    public boolean doInBackground(T t) {
        return false;
    }

    public void onBackgroundDone(boolean hasData) {
        setResult(hasData);
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return result;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
    }

    /**
     * Hands over a result produced elsewhere (FavoritesManager): a Throwable goes to onError,
     * anything else to onNext and then onCompleted, on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void onResult(final Object result) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onResult(result);
                }
            });
            return;
        }
        if (result instanceof Throwable) {
            onError((Throwable) result);
            return;
        }
        onNext((T) result);
        onCompleted();
    }
}

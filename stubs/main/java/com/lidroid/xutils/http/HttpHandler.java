// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: a running request, which
// can be cancelled.
package com.lidroid.xutils.http;

public class HttpHandler<T> {

    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

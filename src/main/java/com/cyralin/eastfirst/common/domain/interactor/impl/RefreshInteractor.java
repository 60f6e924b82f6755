package com.cyralin.eastfirst.common.domain.interactor.impl;

import java.util.UUID;

/**
 * The session key sent with requests. A new key is made at start (reset) and every two hours
 * (refresh); a key older than that is no longer active and is replaced when asked.
 */
public class RefreshInteractor {

    private static final long LIFETIME = 2 * 60 * 60 * 1000L;
    private static final RefreshInteractor INSTANCE = new RefreshInteractor();

    private String key;
    private long createdAt;

    public static RefreshInteractor getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        key = null;
        refresh();
    }

    public synchronized void refresh() {
        key = UUID.randomUUID().toString().replace("-", "");
        createdAt = System.currentTimeMillis();
    }

    /** Whether the key is still fresh; a stale or missing key is replaced. */
    public synchronized boolean isActive() {
        boolean active = key != null && System.currentTimeMillis() - createdAt < LIFETIME;
        if (!active) {
            refresh();
        }
        return active;
    }

    public synchronized String getKey() {
        isActive();
        return key;
    }
}

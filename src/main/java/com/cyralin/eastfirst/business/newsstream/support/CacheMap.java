package com.cyralin.eastfirst.business.newsstream.support;

import java.util.LinkedHashMap;

/**
 * A map that keeps at most maxEntries entries, dropping the least recently used one.
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {

    private final int maxEntries;

    public CacheMap(int initialCapacity, int maxEntries) {
        super(initialCapacity, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Entry<K, V> eldest) {
        return size() > maxEntries;
    }
}

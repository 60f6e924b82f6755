package com.cyralin.eastfirst.common.data.local.cache.impl;

/**
 * The app's in-memory caches are created under this class's lock (see CommentDraftManager).
 */
public class DataCache {
}

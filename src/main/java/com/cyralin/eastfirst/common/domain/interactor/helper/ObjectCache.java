/*
 * Keeps a process-wide in-memory map from non-empty string keys to softly referenced objects, so
 * the garbage collector may drop entries under memory pressure. getInstance lazily builds the
 * single instance under a class lock, and put, get and remove all ignore empty keys.
 */
package com.cyralin.eastfirst.common.domain.interactor.helper;

import android.content.Context;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存对象缓存
 */
public class ObjectCache {

	private static ObjectCache sInstance;
	private Context context;

	/** 缓存策略：缓存全部采用软引用，当内存不够时自动释放 */
	private Map<String, SoftReference<Object>> cache;

	public static ObjectCache getInstance(Context context) {
		if (sInstance == null) {
			synchronized (ObjectCache.class) {
				if (sInstance == null) {
					// The application context is stored, so the singleton never holds on to the
					// first caller's Activity.
					sInstance = new ObjectCache(context.getApplicationContext());
				}
			}
		}
		return sInstance;
	}

	private ObjectCache(Context context) {
		this.context = context;
		this.cache = new HashMap<String, SoftReference<Object>>();

	}

	/**
	 * 放入缓存到内存
	 * 
	 * @param url 缓存键
	 * @param object 缓存对象
	 */
	public void put(String url, Object object) {
		// An empty key or a null object is ignored without any signal, and an existing entry for
		// the key is left in place.
		if (!TextUtils.isEmpty(url) && null != object) {
			SoftReference<Object> softReference = new SoftReference<Object>(object);
			cache.put(url, softReference);
		}
	}

	/**
	 * 获取内存缓存数据
	 * 
	 * @param url 缓存键
	 * @return 缓存对象，不存在或已被回收时返回 null
	 */
	public Object get(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		} else {
			SoftReference<Object> softReference = cache.get(url);
			// A key whose object has been collected returns null just like a missing key, and its
			// map entry stays until remove or a later put replaces it.
			Object result = null == softReference ? null : softReference.get();
			return result;
		}
	}

	/**
	 * 移除内存缓存
	 */
	public void remove(String url) {
		if (!TextUtils.isEmpty(url)) {
			cache.remove(url);
		}
	}
}

/*
 * Caches app resources looked up by id in three static maps, one each for strings, colors and
 * drawables, all read through the application context. Each getter returns the cached value when
 * present, and otherwise loads, stores and returns it. On any exception it prints the stack trace
 * and returns an empty string, 0 or null.
 */
package com.cyralin.eastfirst.business.newsstream.support;

import android.graphics.drawable.Drawable;

import com.cyralin.eastfirst.BaseApplication;

import java.util.Map;

public class ResourceCache {

    private static final Map<Integer, String> stringCache = new CacheMap<>(10, 50);
    private static final Map<Integer, Integer> colorCache = new CacheMap<>(10, 50);
    private static final Map<Integer, Drawable> drawableCache = new CacheMap<>(10, 25);

    public static String getString(int resId) {
        try {
            if (stringCache.containsKey(resId)) {
                return stringCache.get(resId);
            }
            String result = BaseApplication.getContext().getResources().getString(resId);
            stringCache.put(resId, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getColor(int resId) {
        try {
            if (colorCache.containsKey(resId)) {
                return colorCache.get(resId);
            }
            int result = BaseApplication.getContext().getResources().getColor(resId);
            colorCache.put(resId, result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * A cache hit returns a new Drawable built from the cached one's constant state, so callers do
     * not share one mutable instance; if that state is null, the drawable is loaded again from
     * resources. On a miss, the loaded instance itself is both cached and returned.
     */
    public static Drawable getDrawable(int resId) {
        Drawable result = null;
        try {
            if (drawableCache.containsKey(resId)) {
                Drawable cache = drawableCache.get(resId);
                if (cache.getConstantState() != null) {
                    result = cache.getConstantState().newDrawable();
                } else {
                    result = BaseApplication.getContext().getResources().getDrawable(resId);
                }
            } else {
                result = BaseApplication.getContext().getResources().getDrawable(resId);
                drawableCache.put(resId, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}

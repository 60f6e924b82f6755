package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.content.Intent;

import com.cyralin.eastfirst.common.domain.model.ShareAdInfo;
import com.cyralin.eastfirst.business.hotnews.data.model.TopNewsInfo;
import com.cyralin.eastfirst.common.domain.interactor.helper.ObjectCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Opens ad pages in WebViewActivity. The news item the ad stands beside goes with it as a
 * ShareAdInfo through ObjectCache (extra "extendParamKey"), so that the page can be shared.
 */
public class DspNavigator {

    private static final String WEB_VIEW_ACTIVITY = "com.cyralin.eastfirst.common.view.activity.WebViewActivity";

    /** Opens an ad page that comes with no news item. */
    public static void openAdUrl(Context context, String url) {
        open(context, url, null, null);
    }

    /** Opens the page of a DSP ad shown beside the news item. */
    public static void openDspPage(Context context, String url, TopNewsInfo info, String type, String from) {
        open(context, url, new ShareAdInfo(info, type), from);
    }

    public static void navigate(Context context, String url, TopNewsInfo info, String type, String from) {
        openDspPage(context, url, info, type, from);
    }

    private static void open(Context context, String url, Object extendParam, String from) {
        Intent intent = new Intent();
        intent.setClassName(context, WEB_VIEW_ACTIVITY);
        intent.putExtra("url", url);
        intent.putExtra("from", from);
        if (extendParam != null) {
            String key = "dsp_" + System.nanoTime();
            ObjectCache.getInstance(context).put(key, extendParam);
            intent.putExtra("extendParamKey", key);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Copies into target every field that loaded has set (non-null, non-zero, true), so a news item
     * known only by its url gets the loaded item's details.
     */
    public static void mergeInfo(TopNewsInfo target, TopNewsInfo loaded) {
        if (target == null || loaded == null) {
            return;
        }
        for (Field field : TopNewsInfo.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(loaded);
                boolean unset = value == null || Boolean.FALSE.equals(value)
                        || (value instanceof Number && ((Number) value).doubleValue() == 0);
                if (!unset) {
                    field.set(target, value);
                }
            } catch (IllegalAccessException e) {
                // a field that cannot be read is left as it is
            }
        }
    }
}

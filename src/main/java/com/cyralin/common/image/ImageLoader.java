/*
 * Every public method ends in request(), which has Glide keep the downloaded source on disk and
 * cross-fade the picture in. The load, display, displayImage, loadImageWithPlaceholder,
 * loadVideoImage and loadAvatar methods only forward to a loadImage overload, so every kind of
 * picture is loaded the same way. Where a placeholder is given it is used both while loading and
 * on error.
 */
package com.cyralin.common.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;

/**
 * Loads pictures from urls into image views (Glide), with an optional placeholder shown until the
 * picture arrives and when it fails.
 */
public class ImageLoader {

    private static DrawableRequestBuilder<String> request(Context context, String url) {
        // Caching the source rather than the resized result lets views of other sizes reuse one
        // download.
        return Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE).crossFade();
    }

    public static void loadImage(Context context, ImageView view, String url) {
        request(context, url).into(view);
    }

    public static void loadImage(Context context, ImageView view, String url,
                                 RequestListener<String, GlideDrawable> listener) {
        // The listener is told of success or failure before Glide puts the picture into the view.
        request(context, url).listener(listener).into(view);
    }

    public static void loadImage(Context context, ImageView view, String url, int placeholder) {
        // 0 is not a valid resource id, so it means no placeholder and falls back to the plain
        // load.
        if (placeholder == 0) {
            loadImage(context, view, url);
            return;
        }
        request(context, url).placeholder(placeholder).error(placeholder).into(view);
    }

    public static void loadImage(Context context, ImageView view, String url, Drawable placeholder) {
        request(context, url).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Alias of loadImage(context, view, url); it adds nothing.
     */
    public static void load(Context context, ImageView view, String url) {
        loadImage(context, view, url);
    }

    public static void display(Context context, ImageView view, String url) {
        loadImage(context, view, url);
    }

    public static void display(Context context, ImageView view, String url, int placeholder) {
        loadImage(context, view, url, placeholder);
    }

    public static void displayImage(Context context, ImageView view, String url, int placeholder) {
        loadImage(context, view, url, placeholder);
    }

    public static void displayImage(Context context, ImageView view, String url, Drawable placeholder) {
        loadImage(context, view, url, placeholder);
    }

    public static void loadImageWithPlaceholder(Context context, ImageView view, String url, int placeholder) {
        loadImage(context, view, url, placeholder);
    }

    public static void loadVideoImage(Context context, ImageView view, String url, int placeholder) {
        loadImage(context, view, url, placeholder);
    }

    public static void loadAvatar(Context context, ImageView view, String url, int placeholder) {
        loadImage(context, view, url, placeholder);
    }
}

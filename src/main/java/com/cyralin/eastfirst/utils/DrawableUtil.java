/*
 * Builds GradientDrawable rectangles from a fill color and a corner radius, optionally with a
 * stroke or an alpha, and sets drawables as backgrounds of text views and layouts. In each builder
 * the corner radius goes through DensityUtils.dip2px with the application context from AppUtils,
 * while the stroke width and the alpha are passed on unchanged.
 */
package com.cyralin.eastfirst.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.utils.display.DensityUtils;

/**
 * 绘制Drawable
 */
public class DrawableUtil {

    /**
     * 创建带描边的矩形Drawable
     */
    public static GradientDrawable createStrokedDrawable(int bgColor, int strokeColor, int corners, int strokeWidth) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(DensityUtils.dip2px(AppUtils.getContext(), corners));
        // setStroke takes its width in pixels, so strokeWidth is not converted the way the corner
        // radius is.
        gradientDrawable.setStroke(strokeWidth, strokeColor);
        return gradientDrawable;
    }

    /**
     * 创建带圆角的矩形Drawable
     */
    public static GradientDrawable createRoundedDrawable(int bgColor,int corners){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(DensityUtils.dip2px(AppUtils.getContext(), corners));
        return gradientDrawable;
    }

    /**
     * 创建带圆角的矩形Drawable
     * @param alpha 0~255
     */
    public static GradientDrawable createRoundedDrawableWithAlpha(int bgColor,int corners,int alpha){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(bgColor);
        gradientDrawable.setCornerRadius(DensityUtils.dip2px(AppUtils.getContext(),corners));
        // Applies to the whole drawable, combined with any alpha already present in bgColor.
        gradientDrawable.setAlpha(alpha);
        return gradientDrawable;
    }

    /**
     * 为View设置Drawable
     */
    public static void setViewBackground(TextView view,Drawable drawable){
        // The three setters make the same call and differ only in the view type they accept.
        view.setBackgroundDrawable(drawable);
    }

    /**
     * 为RelativeLayout设置Drawable
     */
    public static void setLayoutBackground(RelativeLayout layout,Drawable drawable){
        layout.setBackgroundDrawable(drawable);
    }

    /**
     * 为LinearLayout设置Drawable
     */
    public static void setLinearLayoutBackground(LinearLayout layout,Drawable drawable){
        layout.setBackgroundDrawable(drawable);
    }

}

// Stand-in for the MagicIndicator library's LinePagerIndicator: a rounded line under the
// selected title, of a fixed width (MODE_EXACTLY) or as wide as the title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {

    private static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_EXACTLY = 2;

    private int mode = MODE_MATCH_EDGE;
    private float lineHeight = 6;
    private float lineWidth;
    private float roundRadius;
    private Interpolator startInterpolator;
    private Interpolator endInterpolator;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View selectedTitle;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    /**
     * Both interpolators are only stored: the library eases the line's ends with them while pages
     * scroll, while this stub moves the line only on selection.
     */
    public void setStartInterpolator(Interpolator interpolator) {
        startInterpolator = interpolator;
    }

    public void setEndInterpolator(Interpolator interpolator) {
        endInterpolator = interpolator;
    }

    /**
     * Only the first colour is used, whereas the library blends the colours of neighbouring pages
     * during a scroll.
     */
    public void setColors(Integer... colors) {
        if (colors != null && colors.length > 0) {
            paint.setColor(colors[0]);
        }
    }

    @Override
    public void onPageSelected(int position, View titleView) {
        selectedTitle = titleView;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selectedTitle == null) {
            return;
        }
        float left = selectedTitle.getLeft();
        float right = selectedTitle.getRight();
        if (mode == MODE_EXACTLY) {
            float center = (left + right) / 2;
            left = center - lineWidth / 2;
            right = center + lineWidth / 2;
        }
        float bottom = getHeight();
        canvas.drawRoundRect(new RectF(left, bottom - lineHeight, right, bottom), roundRadius, roundRadius, paint);
    }
}

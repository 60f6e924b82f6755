/*
 * Builds the whole bar in code: a vertical layout holding a fixed-height row of left buttons,
 * title and right buttons, with a divider under it. The constructor creates the views once and
 * keeps them in final fields; the public setters only change their text, image or visibility.
 * Clicks go to optional listeners. The back and close buttons fall back to the activity when the
 * context is one. Colours come from a global night-mode flag read in updateNightView, which the
 * constructor runs once and callers run again after the flag changes.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;

/**
 * The bar at the top of a screen: back and close on the left, the title, a text or picture button
 * on the right, and a divider below.
 */
public class TitleBar extends LinearLayout {

    public interface LeftBtnOnClickListener {
        void onClick();
    }

    public interface RightBtnOnClickListener {
        void onClick();
    }

    private final LinearLayout bar;
    private final TextView leftBtn;
    private final TextView leftSecondBtn;
    private final TextView titleText;
    private final TextView rightBtn;
    private final ImageView rightImgBtn;
    private final View bottomDivider;
    private LeftBtnOnClickListener leftListener;
    private RightBtnOnClickListener rightListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The 48 dp row height in pixels sizes the row, every button's height, and both sides of
        // the square image button.
        int height = dp(48);
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        leftBtn = button("返回");
        leftSecondBtn = button("关闭");
        // The extra left button, the right buttons and the divider start hidden, and the show
        // methods turn them on.
        leftSecondBtn.setVisibility(GONE);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setGravity(Gravity.CENTER);
        titleText.setSingleLine(true);
        rightBtn = button("");
        rightBtn.setVisibility(GONE);
        rightImgBtn = new ImageView(context);
        rightImgBtn.setVisibility(GONE);
        bar.addView(leftBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        bar.addView(leftSecondBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        // Width 0 with weight 1 gives the title all the width the side buttons leave, keeping it
        // between them.
        bar.addView(titleText, new LayoutParams(0, height, 1));
        bar.addView(rightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
        bar.addView(rightImgBtn, new LayoutParams(height, height));
        bottomDivider = new View(context);
        bottomDivider.setVisibility(GONE);
        // The divider is one pixel high and is not scaled by density.
        addView(bottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        leftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default back action; without one, and with an
                // activity as context, the press is handled like the back key.
                if (leftListener != null) {
                    leftListener.onClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
        leftSecondBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // The text and image buttons share this one listener, so both report the same right-button
        // click.
        OnClickListener right = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick();
                }
            }
        };
        rightBtn.setOnClickListener(right);
        rightImgBtn.setOnClickListener(right);
        updateNightView();
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(12), 0, dp(12), 0);
        return view;
    }

    private int dp(float value) {
        // Scales by screen density and rounds to the nearest pixel by adding 0.5 before
        // truncating: 48 at density 1.5 gives 72.5, which becomes 72.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setLeftBtnOnClickListener(LeftBtnOnClickListener listener) {
        leftListener = listener;
    }

    public void setRightBtnOnClickListener(RightBtnOnClickListener listener) {
        rightListener = listener;
    }

    public void setTitelText(String text) {
        titleText.setText(text);
    }

    public void setRightBtnText(String text) {
        rightBtn.setText(text);
    }

    public void setRightImgBtn(int resId) {
        rightImgBtn.setImageResource(resId);
    }

    public void showRightBtn(boolean show) {
        rightBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void showRightImgBtn(boolean show) {
        rightImgBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void showLeftSecondBtn(boolean show) {
        leftSecondBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBottomDivider(boolean show) {
        bottomDivider.setVisibility(show ? VISIBLE : GONE);
    }

    /** Applies the day or night colours. */
    public void updateNightView() {
        // Reads the flag on every call, so the bar keeps its old colours until this runs again.
        boolean night = BaseApplication.mIsNightModeB;
        bar.setBackgroundColor(night ? 0xFF222222 : Color.WHITE);
        int text = night ? 0xFF888888 : 0xFF222222;
        leftBtn.setTextColor(text);
        leftSecondBtn.setTextColor(text);
        titleText.setTextColor(text);
        rightBtn.setTextColor(night ? 0xFF888888 : 0xFFD23D3D);
        bottomDivider.setBackgroundColor(night ? 0xFF333333 : 0xFFDDDDDD);
    }
}

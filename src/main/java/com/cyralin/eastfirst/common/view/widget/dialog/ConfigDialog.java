/*
 * Builds its buttons in code and has them act at once. A font button writes its size to
 * preferences; the toggle flips the shared night-mode flag. Each then posts its code through
 * NotifyObservable so listening screens can update. No button closes the dialog, and Builder only
 * wraps the constructor.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.utils.support.NotifyObservable;

/**
 * Reading settings of a detail screen: the list font size ("text_size", posts code 11) and night
 * mode (posts code 17).
 */
public class ConfigDialog extends Dialog {

    /**
     * Parallel to FONT_NAMES: the loop indexes both with this array's length, so the two must stay
     * the same length.
     */
    static final int[] FONT_SIZES = {16, 18, 20};
    static final String[] FONT_NAMES = {"小", "中", "大"};

    public ConfigDialog(final Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout fonts = new LinearLayout(context);
        for (int i = 0; i < FONT_SIZES.length; i++) {
            // Copied into a final local so each listener keeps its own size.
            final int size = FONT_SIZES[i];
            Button button = new Button(context);
            button.setText(FONT_NAMES[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.putInt(context, "text_size", size);
                    NotifyObservable.getInstance().postCode(11);
                }
            });
            fonts.addView(button);
        }
        root.addView(fonts);
        Button night = new Button(context);
        night.setText("夜间模式");
        night.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before the post, so receivers of code 17 already see the new
                // value.
                BaseApplication.mIsNightModeB = !BaseApplication.mIsNightModeB;
                NotifyObservable.getInstance().postCode(17);
            }
        });
        root.addView(night);
        setContentView(root);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ConfigDialog create() {
            return new ConfigDialog(context);
        }
    }
}

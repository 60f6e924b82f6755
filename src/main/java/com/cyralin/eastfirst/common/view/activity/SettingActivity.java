/*
 * Ties each settings control to its stored preference: the control starts from the stored value,
 * and every change writes the new value back at once. Title size and night mode also post a code
 * on NotifyObservable so open screens can react, and night mode also sets
 * BaseApplication.mIsNightModeB. The three plain switches only write their key.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.utils.support.NotifyObservable;
import com.cyralin.fasteastnews.R;

/**
 * The settings opened from the Mine page, each kept in the preference its reader uses: the list
 * title size ("text_size" 16 / 18 / 20, code 11), no pictures off WiFi ("image_mode"), night mode
 * ("mode" "night" / "day", code 17), push notifications ("notify_toggle") and updates over WiFi
 * only ("wifionly").
 */
public class SettingActivity extends Activity {

    /**
     * This array runs parallel to TEXT_SIZE_IDS, so index i pairs a size with its radio button;
     * index 1, for example, pairs 18 with the middle button.
     */
    private static final int[] TEXT_SIZES = {16, 18, 20};
    private static final int[] TEXT_SIZE_IDS = {R.id.rb_text_small, R.id.rb_text_middle, R.id.rb_text_big};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TitleBar) findViewById(R.id.titlebar)).setTitelText(getString(R.string.fm_mine_setting));

        RadioGroup textSize = (RadioGroup) findViewById(R.id.rg_text_size);
        // The default of 18 selects the middle button, and a stored value other than 16, 18 or 20
        // leaves no button checked.
        int size = PreferenceUtils.getInt(this, "text_size", 18);
        for (int i = 0; i < TEXT_SIZES.length; i++) {
            if (TEXT_SIZES[i] == size) {
                textSize.check(TEXT_SIZE_IDS[i]);
            }
        }
        // The listener is attached after the initial check, so restoring the stored size neither
        // writes it back nor posts code 11.
        textSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TEXT_SIZE_IDS.length; i++) {
                    if (TEXT_SIZE_IDS[i] == checkedId) {
                        // A checkedId of -1, sent when the group is cleared, matches no id, so
                        // nothing is written.
                        PreferenceUtils.putInt(SettingActivity.this, "text_size", TEXT_SIZES[i]);
                        NotifyObservable.getInstance().postCode(11);
                    }
                }
            }
        });

        // Defaults: pictures are shown off WiFi (false), notifications are on (true) and updates
        // use any network (false).
        bindSwitch(R.id.cb_image_mode, "image_mode", false);
        bindSwitch(R.id.cb_notify, "notify_toggle", true);
        bindSwitch(R.id.cb_wifi_only, "wifionly", false);
        CheckBox night = (CheckBox) findViewById(R.id.cb_night_mode);
        // Night mode is on for any stored value other than "day", and "day" is the default.
        night.setChecked(!"day".equals(PreferenceUtils.getString(this, "mode", "day")));
        night.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PreferenceUtils.putString(SettingActivity.this, "mode", checked ? "night" : "day");
                // The static flag is set before code 17 is posted, so it already holds the new
                // mode when the code goes out.
                BaseApplication.mIsNightModeB = checked;
                NotifyObservable.getInstance().postCode(17);
            }
        });
    }

    private void bindSwitch(int id, final String key, boolean defValue) {
        CheckBox box = (CheckBox) findViewById(id);
        // setChecked runs before the listener is attached, so showing the stored value writes
        // nothing.
        box.setChecked(PreferenceUtils.getBoolean(this, key, defValue));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                PreferenceUtils.putBoolean(SettingActivity.this, key, checked);
            }
        });
    }
}

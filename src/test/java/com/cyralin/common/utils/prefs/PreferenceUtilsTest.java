package com.cyralin.common.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.cyralin.common.utils.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    /** Callers of the six former facades write a key through one overload and read it through another. */
    @Test
    public void valuesMeetAcrossOverloadsAndNumberTypes() {
        Context context = RuntimeEnvironment.getApplication();
        // UpgradeManager writes "upgrade_type" with put(int); ReportHelper reads it with getInt.
        PreferenceUtils.put(context, "upgrade_type", 2);
        assertEquals(2, PreferenceUtils.getInt(context, "upgrade_type", 0));
        assertEquals(2L, PreferenceUtils.get(context, "upgrade_type", 0L));
        PreferenceUtils.putLong(context, "days", 5L);
        assertEquals(5, PreferenceUtils.get(context, "days", 0));
        // "success_loaded": written by the downloader, read by UpgradeManager.
        PreferenceUtils.putBoolean(context, "success_loaded", true);
        PreferenceUtils.put(context, "success_loaded", false);
        assertFalse(PreferenceUtils.get(context, "success_loaded", true));
        assertEquals("dflt", PreferenceUtils.getString(context, "missing", "dflt"));
    }

    /** Every caller names a download's file with the same rule, so one reads what another saved. */
    @Test
    public void downloadFileNameIsTheSameUnderEveryName() {
        String url = "http://down.example/app.apk?x=1";
        String name = AppInfo.toFileName(url);
        assertEquals(32, name.length());
        assertEquals(name, AppInfo.getFileNameFromUrl(url));
        assertEquals(name, AppInfo.toHash(url));
        assertFalse(name.equals(AppInfo.toFileName("http://down.example/other.apk")));
    }
}

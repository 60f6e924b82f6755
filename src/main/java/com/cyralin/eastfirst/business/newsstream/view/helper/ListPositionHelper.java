/*
 * A process-wide singleton that tests list positions, reading one preference once when the class
 * loads.
 */
package com.cyralin.eastfirst.business.newsstream.view.helper;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.utils.AppUtils;

public class ListPositionHelper {

    private static ListPositionHelper instance = new ListPositionHelper();

    private static boolean readNumEnabled;

    static {
        // Same key and the same once-only read as NewsLabelHelper's read threshold, but with a
        // default of 1.
        if (PreferenceUtils.getInt(AppUtils.getContext(), "xxl_yuedu_num", 1) == 1) {
            readNumEnabled = true;
        } else {
            readNumEnabled = false;
        }
    }

    private ListPositionHelper() {

    }

    public static ListPositionHelper getInstance() {
        return instance;
    }

    public boolean isFirstPosition(int position) {
        return position == 0;
    }

}

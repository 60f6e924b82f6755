// Stand-in for the analytics agent SDK (page statistics). Plain: it records nothing and sends nothing.
package com.analytics.agent;

import android.content.Context;

public class StatisticsAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

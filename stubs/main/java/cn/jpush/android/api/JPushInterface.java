// Stand-in for the JPush SDK (cn.jpush.android.api), which no registry serves. Push services are
// not rebuilt: this keeps only whether push is switched on, so the app's calls run.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static boolean stopped = true;

    public static void init(Context context) {
        stopped = false;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }


    /** Session tracking of a screen: nothing is tracked. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}

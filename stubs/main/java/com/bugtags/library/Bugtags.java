// Stand-in for the Bugtags crash-reporting SDK. Plain: start() keeps its arguments and reports nothing.
package com.bugtags.library;

import android.app.Application;

public class Bugtags {

    private static String appKey;
    private static BugtagsOptions options;

    public static void start(String key, Application application, int invocationEvent, BugtagsOptions bugtagsOptions) {
        appKey = key;
        options = bugtagsOptions;
    }
}

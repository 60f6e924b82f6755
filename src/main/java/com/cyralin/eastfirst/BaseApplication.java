package com.cyralin.eastfirst;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;

/**
 * The Application named by the manifest. Holds the process-wide state that the screens and
 * helpers read and write, and gives the application context to code that has none.
 */
public class BaseApplication extends Application {

    private static Context sContext;

    /** Night mode, set from the saved setting at start (MainInteractor). */
    public static boolean mIsNightModeB = false;
    /** The self-update dialog/notification is showing. */
    public static boolean mIsAppVersionUpateDialogShowB = false;
    /** A self-update download is running. */
    public static boolean mIsLoadingB = false;
    /** The open log of this run has been posted. */
    public static boolean mHasPostOpenLog = false;
    /** A push message handed to the app has been shown. */
    public static boolean pushInfoIsDisposed = false;
    /** Channel id (qid) of this installation. */
    public static String mQID = "";
    /** City code of the user's location. */
    public static String mLocation = "";
    /** Id of the current lottery activity (PointUrls.activityUrl). */
    public static String LUCKDATA = "";
    /** Type of the channel now shown. */
    public static String mCurrentUrl = "";
    public static String mNewsType = "";
    /** The activity in the foreground. */
    public static Activity mCurrentAtivity;

    private static boolean sAppOnForeground;
    /** The start-up work, handed the lifecycle as Tinker's loader hands it (no patch loaded). */
    private BaseApplicationLike applicationLike;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
        applicationLike = new BaseApplicationLike(this, 0, false, SystemClock.elapsedRealtime(),
                System.currentTimeMillis(), null, null, null, null);
        applicationLike.onBaseContextAttached(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        applicationLike.onCreate();
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setAppOnForeground(boolean onForeground) {
        sAppOnForeground = onForeground;
    }

    public static boolean isAppOnForeground() {
        return sAppOnForeground;
    }
}

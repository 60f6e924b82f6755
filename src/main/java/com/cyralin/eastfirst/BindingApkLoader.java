/*
 * Registers lifecycle callbacks on the application. On the first resume of the home activity,
 * matched by class name, it unregisters itself and starts the download activity by class name.
 * Because the callback removes itself before starting the page, the page opens at most once per
 * process, however often home resumes afterwards.
 */
package com.cyralin.eastfirst;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * For a build bound to another app's install (manifest meta-data "bindingInstallChannel"): once the
 * home screen is up, opens the bound app's download page a single time in this process.
 */
public class BindingApkLoader {

    /**
     * Compared with getClass().getName(), so a subclass of the home activity does not match.
     */
    static final String HOME = "com.cyralin.eastfirst.common.view.activity.MainActivity";
    static final String DOWNLOAD_PAGE = "com.cyralin.eastfirst.business.bindingapk.BindingApkDownloadActivity";

    /**
     * Must be registered before the home activity resumes; otherwise nothing happens until home
     * resumes again.
     */
    public static void load(BaseApplicationLike applicationLike, Context base) {
        final Application application = applicationLike.getApplication();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (HOME.equals(activity.getClass().getName())) {
                    // Unregistering first means a later resume, e.g. on returning from the
                    // download page, finds no listener and does not open the page again.
                    application.unregisterActivityLifecycleCallbacks(this);
                    Intent intent = new Intent();
                    // setClassName resolves the class within this app's package; startActivity
                    // throws ActivityNotFoundException if that activity is not declared.
                    intent.setClassName(activity, DOWNLOAD_PAGE);
                    activity.startActivity(intent);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}

/*
 * Acts as the Tinker application delegate that sets up the app process. onBaseContextAttached
 * installs MultiDex and, when enabled, loads a binding APK. onCreate then initializes the core
 * services and sets Glide's tag id. Every process except "<package>:soChecker" goes on to start
 * Bugtags, record the main thread, run initData and call the shadow's onCreate. initData's steps
 * depend on their order: initConstantsType must fill AppTypeConstants.appType before
 * initAppConfigData reads it, and initState becomes 1 only after every step has returned.
 */
package com.cyralin.eastfirst;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.multidex.MultiDex;

import com.bugtags.library.Bugtags;
import com.bugtags.library.BugtagsOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.data.local.store.LocalStoreInitializer;
import com.cyralin.common.utils.ProcessUtils;
import com.cyralin.eastfirst.business.bindingapk.BindingApkUtils;
import com.cyralin.eastfirst.common.domain.interactor.impl.AppInitializer;
import com.cyralin.eastfirst.config.AppTypeConstants;
import com.cyralin.eastfirst.config.BugtagsStatus;
import com.cyralin.eastfirst.config.DataInitializer;
import com.cyralin.eastfirst.config.GlobalFlags;
import com.cyralin.eastfirst.config.RuntimeConstants;
import com.cyralin.eastfirst.utils.StartupUtils;
import com.cyralin.fasteastnews.R;
import com.tencent.tinker.loader.app.DefaultApplicationLike;

/**
 * Tinker的Application封装
 *
 */
public class BaseApplicationLike extends DefaultApplicationLike {
    /**
     * Created at the start of onCreate in every process, but its own onCreate runs only outside
     * the soChecker process.
     */
    ApplicationShadow applicationShadow = null;
    private static final String TAG = "casey";

    public BaseApplicationLike(Application application, int tinkerFlags,
                               boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime, long applicationStartMillisTime,
                               Intent tinkerResultIntent, Resources[] resources, ClassLoader[] classLoader,
                               AssetManager[] assetManager) {
        super(application, tinkerFlags, tinkerLoadVerifyFlag,
                applicationStartElapsedTime, applicationStartMillisTime,
                tinkerResultIntent, resources, classLoader, assetManager);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        applicationShadow = new ApplicationShadow(getApplication());
        Application app = getApplication();
        AppInitializer.init(app);
        // The static context is set here, before AppConfig.init and initData, which read it
        // through initConstantsType and LocalStoreInitializer; getContext returns null until this
        // line runs.
        mContext=app;
        AppConfig.init(mContext);
        try {
            ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException alreadySet) {
            // Glide's tag id is process-wide: a host that creates the Application again in the
            // same process (the test host) finds it set already.
        }

        //soChecker进程不做后续初始化
        String soCheckerProcessName=app.getPackageName() + ":soChecker";
        // For package "com.x" the skipped name is "com.x:soChecker"; the main process "com.x" and
        // any other suffix continue.
        String processName= ProcessUtils.getProcessName(app);

        if(!soCheckerProcessName.equals(processName)) {
            // Both Exception and Error are caught so a Bugtags failure cannot stop startup;
            // BugtagsStatus.enabled records the outcome either way.
            try {
                //Bugtags
                BugtagsOptions options = new BugtagsOptions.Builder().
                        trackingLocation(false).
                        trackingCrashLog(true).
                        trackingConsoleLog(true).
                        build();
                Bugtags.start(mContext.getResources().getString(R.string.bugtags_secret),getApplication(),0,options);
                BugtagsStatus.enabled = true;
            }catch (Exception e){
                BugtagsStatus.enabled = false;
                e.printStackTrace();
            }catch (Error e){
                BugtagsStatus.enabled = false;
                e.printStackTrace();
            }
            // Application.onCreate runs on the main thread, so this Handler, thread id and Thread
            // all belong to the main thread.
            AppConfig.setMainHandler(new Handler());
            AppConfig.setMainThreadId(Process.myTid());
            AppConfig.setMainThread(Thread.currentThread());
            initData();
            applicationShadow.onCreate();
        }
    }

    public void initData() {
        StartupUtils.init();
        initConstantsType();
        DataInitializer.init();
        new LocalStoreInitializer(mContext).initialize();
        initAppConfigData();//配置初始化
        AppConfig.initState = 1;//初始化状态完毕
    }

    /**
     * 初始化全局变量
     */
    public void initAppConfigData() {
        // appType is filled by AppTypeConstants.init in initConstantsType, so this must run after
        // it; both flags always take the same value.
        if ("DFTT".equals(AppTypeConstants.appType)||
                "TTKB".equals(AppTypeConstants.appType)) {
            GlobalFlags.mainAppFeatureEnabled = true;
            GlobalFlags.mainAppExtraFeatureEnabled = true;
        } else {
            GlobalFlags.mainAppFeatureEnabled = false;
            GlobalFlags.mainAppExtraFeatureEnabled = false;
        }
    }

    public static Context getContext() {
        return mContext;
    }

    private static Context mContext;

    /**
     * 初始化常量
     */
    private void initConstantsType() {
        AppTypeConstants.init(mContext);
        RuntimeConstants.init(mContext);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onBaseContextAttached(Context base) {
        super.onBaseContextAttached(base);
        // MultiDex is installed first so classes in secondary dex files can load; the binding
        // check and loader run after it.
        MultiDex.install(base);
        if (BindingApkUtils.isBindingEnabled(base)) {
            BindingApkLoader.load(this, base);
        }
    }
}

/*
 * Keeps a process-wide, ordered record of live activities through one lazily created instance, so
 * code anywhere can count them, look one up by class, or finish all but one class. Activities join
 * through addActivity and leave through removeActivity. The list holds each object once, in
 * registration order, so its last element is the newest one still registered. Lookups compare an
 * activity's canonical class name, not the object itself, while getTopActivityName asks the
 * system's ActivityManager instead of reading the list.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ActivityStack {
    /**
     * Order matters because getTopActivity reads the last element as the top one.
     */
    private List<Activity> activities = new ArrayList<>();
    private static ActivityStack instance;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 添加Activity对象
     */
    public void addActivity(Activity activity) {
        if (activities != null) {
            // The contains check keeps duplicates out, so adding the same object twice is ignored
            // and nothing is logged.
            if (!activities.contains(activity)) {
                activities.add(activity);
                logChange("add");
            }
        }
    }

    /**
     * 获取Activity数量
     */
    public int getActivityCount() {
        return activities == null ? 0 : activities.size();
    }

    /**
     * 移除Activity对象
     */
    public void removeActivity(Activity activity) {
        if (activities != null) {
            if (activities.contains(activity)) {
                activities.remove(activity);
                logChange("remove");
            }
        }
    }

    /**
     * 结束除指定Activity之外的所有Activity
     */
    public void finishAllExcept(String activityName) {
        // A null or empty name skips the loop, so nothing is finished. Activities already
        // finishing are left alone, and every registered instance of the named class is kept, not
        // just one.
        if (!TextUtils.isEmpty(activityName) && activities != null) {
            for (Activity activity : activities) {
                if (!activityName.equals(activity.getClass().getCanonicalName())) {
                    if (!activity.isFinishing()) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * 是否含有指定的Activity
     */
    public boolean containsActivity(String activityName){
        if (!TextUtils.isEmpty(activityName) && activities != null) {
            for (Activity activity : activities) {
                if (activityName.equals(activity.getClass().getCanonicalName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Logs one line per registered activity after each change, with the tag joined directly to the
     * text, e.g. "addactivity = ...".
     */
    private void logChange(String tag) {
        if (activities != null) {
            for (Activity activity : activities) {
                Log.i("dev_user", tag + "activity = " + activity);
            }
        }
    }

    public static String getTopActivityName() {
        ActivityManager am = (ActivityManager) AppUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
        return runningTaskInfo.topActivity.getClassName();
    }

    /**
     * 获取堆栈顶部的activity
     */
    public Activity getTopActivity() {
        if (activities == null || activities.size() == 0) {
            return null;
        }
        // Top means last registered, so an activity brought back to the front without being added
        // again keeps its old place.
        Activity topActivity = activities.get(activities.size() - 1);
        return topActivity;
    }
}

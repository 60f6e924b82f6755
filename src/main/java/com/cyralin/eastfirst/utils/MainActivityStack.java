/*
 * Static shortcuts over the shared ActivityStack that register and remove activities and that
 * check for MainActivity or finish everything else. MainActivity is matched by its canonical class
 * name.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;

import com.cyralin.eastfirst.common.view.activity.MainActivity;

/**
 * MainActivity专属堆栈
 */
public class MainActivityStack {
    public static void addActivity(Activity activity) {
        ActivityStack.getInstance().addActivity(activity);
    }

    public static void removeActivity(Activity activity) {
        ActivityStack.getInstance().removeActivity(activity);
    }

    /**
     * 关闭所有除MainActivity之外的其他Activity
     */
    public static void finishAllExceptMain() {
        ActivityStack.getInstance().finishAllExcept(MainActivity.class.getCanonicalName());
    }

    public static boolean hasMainActivity(){
        return ActivityStack.getInstance().containsActivity(MainActivity.class.getCanonicalName());
    }
}

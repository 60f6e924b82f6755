/*
 * Gathers static helpers that all reach the app through BaseApplication's context: resource
 * lookups, posting to the main thread, toasts, dp-to-pixel conversion, news tag labels, relative
 * and fixed date texts, file sizes, and launching the sign-in screen by class name. Many public
 * methods only forward to another one, so a change in behaviour belongs in the method they
 * delegate to.
 */
package com.cyralin.eastfirst.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers on the application context: resources, the main thread, toasts, dates, tag
 * labels, and opening the sign-in.
 */
public class AppUtils {

    /** The screen that holds the sign-in. */
    private static final String LOGIN_ACTIVITY = "com.cyralin.eastfirst.common.view.activity.MineActivity";
    private static final int TITLE_BAR_COLOR = 0xFFD23D3D;
    /** Texts of the news tags, by tag type (NewsLabelHelper.collectTags). */
    private static final String[] TAG_TEXTS = {"广告", "热", "视频", "专题", "", "荐", "暖新闻", "原创", "置顶"};
    /**
     * This array runs parallel to TAG_TEXTS, so the colour at index i goes with the text at index
     * i. Both arrays must keep the same length of nine.
     */
    private static final int[] TAG_COLORS = {0xFF999999, 0xFFF44B50, 0xFF3E8FE8, 0xFF3E8FE8, 0xFF999999,
            0xFFF44B50, 0xFFFF8A00, 0xFF19A15F, 0xFFF44B50};

    /**
     * The handler is built on the main looper when the class loads, so runOnMainThread works even
     * if prepare is never called.
     */
    private static Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    /**
     * Returns the same object as getContext.
     */
    public static Context getAppContext() {
        return BaseApplication.getContext();
    }

    /** Binds the main-thread handler (called once at start). */
    public static void prepare() {
        // Replaces the handler with an equivalent one on the same main looper.
        sMainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this method returns. From any other thread
        // it is queued and the method returns at once.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    public static void runOnUiThread(Runnable runnable) {
        runOnMainThread(runnable);
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getColor(int resId) {
        return getContext().getResources().getColor(resId);
    }

    public static View inflate(int layoutId) {
        // The view is inflated with no parent, so the root's layout parameters are not applied
        // until the view is added to a parent.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public static void showToast(final String text) {
        // Going through runOnMainThread lets a worker thread call this method.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28 px.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(float dp) {
        return dip2px(dp);
    }

    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    /** Opens the sign-in screen. */
    public static void startLogin(Activity activity) {
        Intent intent = new Intent();
        // The screen is named by a class-name string, so if that class is renamed, starting the
        // activity fails only at run time.
        intent.setClassName(activity, LOGIN_ACTIVITY);
        activity.startActivity(intent);
    }

    public static void openLogin(Activity activity) {
        startLogin(activity);
    }

    /** Opens the sign-in screen; its result comes back to the activity under requestCode. */
    public static void openLogin(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClassName(activity, LOGIN_ACTIVITY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** Colours the status bar like the title bar. */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(TITLE_BAR_COLOR);
    }

    public static void initActivity(Activity activity) {
        initStatusBar(activity);
    }

    public static void applyWindowStyle(Activity activity) {
        initStatusBar(activity);
    }

    /** Makes the text view the label of a news tag of the given type. */
    public static void setTagStyle(TextView textView, int type, boolean nightMode) {
        // Any type outside 0..8 falls back to index 4, which has an empty text and grey colour.
        // For example, type 9 shows a blank grey frame.
        int index = type >= 0 && type < TAG_TEXTS.length ? type : 4;
        int color = TAG_COLORS[index];
        if (nightMode) {
            // Keeps the RGB and sets alpha to 0x99 (60%), so 0xFFF44B50 becomes 0x99F44B50.
            color = Color.argb(0x99, Color.red(color), Color.green(color), Color.blue(color));
        }
        GradientDrawable border = new GradientDrawable();
        border.setCornerRadius(dip2px(2));
        // The stroke width is 1 raw pixel, while the corner radius and padding are converted from
        // dp.
        border.setStroke(1, color);
        border.setColor(Color.TRANSPARENT);
        textView.setBackgroundDrawable(border);
        textView.setTextColor(color);
        textView.setText(TAG_TEXTS[index]);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dip2px(2), 0, dip2px(2), 0);
    }

    public static void applyTagStyle(TextView textView, int type, boolean nightMode) {
        setTagStyle(textView, type, nightMode);
    }

    /** A news date "yyyy-MM-dd HH:mm[:ss]" as the time passed since then. */
    public static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        // The order matters: parse reads only a leading match, so a date-only pattern placed first
        // would accept every string and drop its time.
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return formatTimestamp(new SimpleDateFormat(pattern, Locale.US).parse(date).getTime());
            } catch (Exception ignored) {
                // try the next pattern
            }
        }
        // A string that no pattern can parse is returned unchanged.
        return date;
    }

    /** A time in milliseconds as the time passed since then. */
    public static String formatTimestamp(long time) {
        // A time in the future makes diff negative, which also falls into the first branch.
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            // Integer division truncates, so 150 minutes gives 2 in the hours text.
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        // After 24 hours only the month and day are shown, without the year.
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return formatTimestamp(time);
    }

    /** "MM-dd HH:mm": date and time parts split by one space. */
    public static String formatRefreshTime(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    public static String formatFileSize(long bytes) {
        // Sizes use 1024-based units with one decimal: 1536 bytes gives "1.5K" and 1048576 gives
        // "1.0M". Anything from one MiB upward, gigabytes included, stays in M.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fK", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fM", bytes / (1024f * 1024f));
    }
}

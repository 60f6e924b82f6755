/*
 * Finds the default notification text color and tests whether it is close to black.
 * getNotificationTextColor builds an empty notification and inflates its content layout, then
 * reads the title TextView's color or falls back to a breadth-first scan of the layout. When the
 * notification has no content view, it reads the color of the status-bar event-content text
 * appearance instead. isTextColorDark compares the result with black by RGB distance.
 */
package com.cyralin.eastfirst.utils.support;

import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * 获取通知栏字体颜色
 */

public class NotificationColorHelper {

    /**
     * 根据字体颜色，判断通知栏字体是否为深色
     *
     * @param context 上下文
     * @return true为深色字体，值
     */
    public static boolean isTextColorDark(Context context) {
        return isColorSimilar(Color.BLACK, getNotificationTextColor(context));
    }

    /**
     * 获取通知栏默认字体颜色
     * @param context 上下文
     * @return 通知栏原本字体颜色值
     */
    public static int getNotificationTextColor(Context context) {
        // Only the layout id of the notification's content view is used. The notification itself
        // is never shown.
        Notification notification = new NotificationCompat.Builder(context).getNotification();
        RemoteViews views = notification.contentView;
        // Newer systems build the default view only when shown: take the text style it uses.
        if (views == null) {
            TextView text = new TextView(context);
            text.setTextAppearance(context, android.R.style.TextAppearance_StatusBar_EventContent);
            return text.getCurrentTextColor();
        }

        int layoutId =views.getLayoutId();
        // Inflated without a parent only to read its default colors. The view is never attached.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId,
                null, false);
        if (viewGroup.findViewById(android.R.id.title) != null) {
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        } else {
            return findTextColor(viewGroup);
        }
    }

    /**
     * 比较颜色色值是否相近
     * @param color1 颜色1
     * @param color2 颜色2
     * @return true为相近颜色，值
     */
    private static boolean isColorSimilar(int color1, int color2) {
        // Alpha is forced opaque on both colors so only RGB counts. Black against 0xFF333333 gives
        // sqrt(3*51*51) ≈ 88.3, below 180, so the text is dark. Against 0xFF808080 it gives ≈
        // 221.7, so it is not.
        int dummyAlpha = 0xFF000000;
        int baseColor = color1 | dummyAlpha;
        int targetColor = color2 | dummyAlpha;
        int distanceR = Color.red(baseColor) - Color.red(targetColor);
        int distanceG = Color.green(baseColor) - Color.green(targetColor);
        int distanceB = Color.blue(baseColor) - Color.blue(targetColor);
        double distance = Math.sqrt(distanceR * distanceR + distanceG * distanceG + distanceB * distanceB);
        //最大值为255*√3=441.673

        return distance < 180.0;
    }

    /**
     * 遍历控件，寻找文本颜色
     * @param baseLayout 容器控件
     * @return 文本颜色
     */
    private static int findTextColor(ViewGroup baseLayout) {
        // Breadth-first: ViewGroups are queued and TextViews are read in place, and the last
        // non-white color found wins. With no such TextView the result is 0, which the distance
        // test, ignoring alpha, treats as black, so it counts as dark.
        LinkedList<ViewGroup> queue = new LinkedList<ViewGroup>();
        queue.add(baseLayout);

        int textColor = 0;
        while (queue.size() > 0) {
            ViewGroup view = queue.getFirst();
            for (int i = 0; i < view.getChildCount(); i++) {
                if (view.getChildAt(i) instanceof ViewGroup) {
                    queue.add((ViewGroup) view.getChildAt(i));
                } else if (view.getChildAt(i) instanceof TextView) {
                    int colorTemp = ((TextView) view.getChildAt(i)).getCurrentTextColor();
                    if (colorTemp != Color.WHITE) {
                        textColor = ((TextView) view.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            // remove(Object) drops the first equal element, which is the head just processed.
            queue.remove(view);
        }
        return textColor;
    }
}

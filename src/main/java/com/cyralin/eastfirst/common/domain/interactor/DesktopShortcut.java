/*
 * Adds a home-screen shortcut that opens a URL stored in preferences, at most once. The work runs
 * only when desktop_link is true, desktop_link_url is non-empty and added_shortcut is still false;
 * once the launcher broadcast is sent, added_shortcut is set so later calls return at once.
 */
package com.cyralin.eastfirst.common.domain.interactor;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.fasteastnews.R;

public class DesktopShortcut {

    public static void createDesktopShortcut(Context context) {
        if (context == null) {
            return;
        }

        boolean isHasDesktopLink = PreferenceUtils.getBoolean(context, "desktop_link",
                false);
        String desktopUrl = PreferenceUtils.getString(context, "desktop_link_url", "");
        boolean hasShortcut = PreferenceUtils.getBoolean(context, "added_shortcut", false);

        //获取deepLink并生成Shortcut到桌面
        if (!isHasDesktopLink || TextUtils.isEmpty(desktopUrl)
                || hasShortcut) {
            return;
        }

        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 不允许重复创建
        shortcutIntent.putExtra("duplicate", false);
        // 需要显示的名称
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.baidu));
        // 快捷图片
        Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                context, R.drawable.ic_baidu);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        // 点击快捷图片打开的链接
        Uri uri = Uri.parse(desktopUrl);

        // The inner intent carries only the URL as its data, with no action or component set.
        Intent uriIntent = new Intent();
        uriIntent.setData(uri);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, uriIntent);
        // 发送广播
        context.sendBroadcast(shortcutIntent);
        // Set as soon as the broadcast is sent, since sendBroadcast returns no result; it is
        // written through AppUtils.getContext() rather than the passed context.
        PreferenceUtils.putBoolean(AppUtils.getContext(), "added_shortcut", true);
    }
}

// Stand-in for the Xiaomi push SDK. Plain: it keeps the registration the app asks for (app id, key,
// topics, alias, paused state) and receives no messages.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {

    static String appId;
    static String appKey;
    static boolean paused;
    static String alias;
    static final Set<String> topics = new LinkedHashSet<String>();

    public static void registerPush(Context context, String id, String key) {
        appId = id;
        appKey = key;
        paused = false;
    }

    public static void pausePush(Context context, String category) {
        paused = true;
    }

    public static void subscribe(Context context, String topic, String category) {
        topics.add(topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
    }
}

// Stand-in for the Xiaomi push SDK. Plain: it keeps the registration the app asks for (app id, key,
// topics, alias, paused state), and deliver hands the app's receiver the messages it is given, as
// the push service would; it makes none of its own.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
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

    /** A MiPushMessage (clicked: its notification was tapped) or the registration's MiPushCommandMessage. */
    public static void deliver(Context context, Serializable message, boolean clicked) {
        context.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(context.getPackageName())
                .putExtra("message", message).putExtra("clicked", clicked));
    }
}

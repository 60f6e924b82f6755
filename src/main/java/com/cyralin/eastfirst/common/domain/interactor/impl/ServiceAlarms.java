/*
 * Cancels an alarm that starts the given service class with the given action.
 */
package com.cyralin.eastfirst.common.domain.interactor.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class ServiceAlarms {
    public static void cancelServiceAlarm(Context context, Class<?> serviceCls, String action) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, serviceCls);
        alarmIntent.setAction(action);
        // AlarmManager matches by intent equality, so the component, action and request code 0
        // must equal those used when the alarm was set.
        PendingIntent pi = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);
    }
}

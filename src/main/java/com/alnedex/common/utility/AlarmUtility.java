package com.alnedex.common.utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Sets and cancels the app's alarms on AlarmManager. When an alarm goes off its intent is
 * broadcast inside this app, where the receiver declared for the intent's action gets it. An alarm
 * is known by its action and request code: setting one again replaces it, cancelling needs both.
 */
@EBean
public class AlarmUtility {

    @RootContext
    Context mContext;

    /** Goes off at triggerAtMillis and then every intervalMillis. */
    public void setRepeatAlarm(String action, long triggerAtMillis, long intervalMillis, int requestCode) {
        getAlarmManager().setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis,
                getPendingIntent(new Intent(action), requestCode));
    }

    /**
     * Goes off once at triggerAtMillis with this intent. An extra that is not a string, number or
     * boolean (an entity, a content object) is carried as its JSON text (gson), which the receiver
     * reads back with getStringExtra: the alarm service can't hold the app's own classes.
     */
    public void setAlarmOnce(Intent intent, long triggerAtMillis, int requestCode) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null && !(value instanceof String || value instanceof Number
                        || value instanceof Boolean || value instanceof Character)) {
                    intent.putExtra(key, CommonUtility.JSONObjectUtility.GSON.toJson(value));
                }
            }
        }
        getAlarmManager().set(AlarmManager.RTC_WAKEUP, triggerAtMillis, getPendingIntent(intent, requestCode));
    }

    /** Cancels the alarm set with this action and request code. */
    public void cancelAlarm(String action, int requestCode) {
        PendingIntent pendingIntent = getPendingIntent(new Intent(action), requestCode);
        getAlarmManager().cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent getPendingIntent(Intent intent, int requestCode) {
        // Sent to this app only, so the receivers declared in the manifest get it.
        intent.setPackage(mContext.getPackageName());
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(mContext, requestCode, intent, flags);
    }
}

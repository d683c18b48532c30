package com.alnedex.common.utility;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alnedex.common.R;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Shows the app's notices in the status bar (reminders to measure, take a drug, walk ...).
 */
@EBean
public class NotificationManagementUtility {

    private static final String CHANNEL_ID = "alnedex_remind";

    @RootContext
    Context mContext;

    /**
     * Shows a notice with the app's name as title and this text; tapping it starts the intent's
     * activity and takes the notice away. A notice with the same id replaces the one before.
     */
    public void showNotificationWithForward(Intent intent, String content, int notificationId) {
        NotificationManager manager = getNotificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.common_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, notificationId, intent, flags);
        int icon = mContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : R.drawable.common_notification_icon)
                .setContentTitle(CommonUtility.UIUtility.getApplicationName(mContext))
                .setContentText(content)
                .setTicker(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(notificationId, builder.build());
    }

    public void cancelNotification(int notificationId) {
        getNotificationManager().cancel(notificationId);
    }

    /** Takes away every notice of the app (on logging out). */
    public void cancelAllNotification() {
        getNotificationManager().cancelAll();
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}

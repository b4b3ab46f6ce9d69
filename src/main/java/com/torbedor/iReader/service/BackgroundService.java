package com.torbedor.iReader.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vellelor.iReader.ui.activity.WelcomeActivity;

/**
 * The reminder shown when the app goes to the background (its text names the book last read or
 * the store). Tapping it starts the app, which clears it by its pushId; coming back clears it too.
 */
public final class BackgroundService {
    static final int NOTIFY_ID = 0x1b5;
    private static final String CHANNEL = "read_reminder";

    public static void showNotification(Activity activity, int type, int extraId, String title, String message, String bitmapSrc) {
        Context context = activity.getApplicationContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent intent = new Intent(context, WelcomeActivity.class)
                .putExtra("pushId", String.valueOf(NOTIFY_ID));
        PendingIntent pi = PendingIntent.getActivity(context, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(title).setContentText(message).setContentIntent(pi).setAutoCancel(true);
        nm.notify(NOTIFY_ID, builder.build());
    }

    public static void onAppStarted(Activity activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFY_ID);
        }
    }
}

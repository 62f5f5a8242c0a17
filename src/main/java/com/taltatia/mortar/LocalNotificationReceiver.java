/*
 * Builds and posts a notification when a scheduled broadcast arrives, taking its text and its id
 * from the intent extras.
 */
package com.taltatia.mortar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the alarms set by LocalNotificationService and posts their notification on the default
 * channel. Tapping the notification opens the game through its launcher.
 */
public class LocalNotificationReceiver extends BroadcastReceiver
{
   private static final String TAG = "LocalNotifcationReceiver";

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String message = intent.getStringExtra("com.taltatia.LocalNotificationService.Message");
      // An intent without the id extra gets 0, so all such notifications share one slot and
      // replace each other.
      int id = intent.getIntExtra("com.taltatia.LocalNotificationService.Id", 0);
      Log.d(TAG, "Showing local notification " + id);

      // The channel is made before posting, because a notification on a channel that does not
      // exist is not shown on Android 8 and later.
      LocalNotificationService.CreateDefaultNotificationChannel();

      Intent launchIntent = new Intent(context, MortarGameLauncherActivity.class);
      // The id doubles as the request code, so each id keeps its own PendingIntent. FLAG_IMMUTABLE
      // is required from Android 12.
      PendingIntent contentIntent = PendingIntent.getActivity(context, id, launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

      Notification notification = new Notification.Builder(context,
               context.getString(R.string.default_notification_channel_id))
            .setSmallIcon(R.drawable.icon_notification)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(message)
            .setContentIntent(contentIntent)
            .setAutoCancel(true)
            .build();

      NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
      notificationManager.notify(id, notification);
   }
}

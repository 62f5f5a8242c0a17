/*
 * Schedules, cancels and sets up the channel for local notifications through Android's
 * AlarmManager, using the application context held by MortarApplication. ScheduleLocalNotification
 * packs the message, id and caller extras into a broadcast intent aimed at
 * LocalNotificationReceiver and arms a wall-clock alarm. CancelNotification rebuilds a matching
 * pending intent from the same id to drop that alarm. The id is used as the request code, and that
 * is what ties the two calls together. CreateDefaultNotificationChannel matters only on Android
 * 8.0 and later.
 */
package com.taltatia.mortar;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.spaghetti.fast.utils.SdkHelper;

import java.util.Calendar;

class LocalNotificationService
{
   private static final String TAG = "LocalNotifcationSender";

   public static void CreateDefaultNotificationChannel()
   {
      // Notification channels exist only from API 26, so older versions skip this whole block.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
      {
         // Get the NotificationManager.
         NotificationManager notificationManager = MortarApplication.getContext().getSystemService(NotificationManager.class);

         // First, check to see if the channel already exists.
         NotificationChannel notificationChannel = notificationManager.getNotificationChannel(
            MortarApplication.getContext().getResources().getString(R.string.default_notification_channel_id));
         // Returning early makes repeated calls harmless, so this can run on every start.
         if (notificationChannel != null)
         {
            // If we've already set up the channel, we have nothing to do here so just return.
            return;
         }
         
         // Create the channel.
         notificationChannel = new NotificationChannel(
            MortarApplication.getContext().getResources().getString(R.string.default_notification_channel_id),
            MortarApplication.getContext().getResources().getString(R.string.default_notification_channel_id_name),
            NotificationManager.IMPORTANCE_DEFAULT);

         notificationManager.createNotificationChannel(notificationChannel);
      }
   }

   static public void ScheduleLocalNotification(int id, String message, Bundle bundle, int delaySeconds)
   {
      Calendar c = Calendar.getInstance();
      // For example, a delaySeconds of 30 puts the trigger 30 seconds past now, in wall-clock
      // time.
      c.add(Calendar.SECOND, delaySeconds);

      Log.d(TAG, "Creating local notification " + id);

      Intent intent = new Intent(MortarApplication.getContext(), LocalNotificationReceiver.class);
      intent.putExtra("com.taltatia.LocalNotificationService.Message", message);
      intent.putExtra("com.taltatia.LocalNotificationService.Id", id);
      // The caller bundle is added after the two fixed extras, so a bundle key with either of
      // those names replaces it.
      intent.putExtras(bundle);

      // The id doubles as the request code. FLAG_UPDATE_CURRENT refreshes the extras of an earlier
      // pending intent with that id, so setting the alarm again replaces it rather than adding a
      // second one.
      PendingIntent pi = SdkHelper.getPendingBroadcast(MortarApplication.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      AlarmManager alarmManager = (AlarmManager)MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);

      alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
   }

   static public void CancelNotification(int id)
   {
      Intent intent = new Intent(MortarApplication.getContext(), LocalNotificationReceiver.class);
      // Extras are left out because pending intent matching ignores them. The receiver class and
      // the id alone select the alarm that was scheduled under that id.
      PendingIntent pi = SdkHelper.getPendingBroadcast(MortarApplication.getContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      AlarmManager alarmManager = (AlarmManager)MortarApplication.getContext().getSystemService(Context.ALARM_SERVICE);
      alarmManager.cancel(pi);
   }
}

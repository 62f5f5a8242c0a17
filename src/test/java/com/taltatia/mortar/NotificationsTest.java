/*
 * Checks LocalNotificationService's scheduling, cancelling and channel creation through
 * Robolectric's alarm and notification manager shadows. A scheduled notification is expected to
 * become an RTC_WAKEUP alarm whose pending intent targets LocalNotificationReceiver and carries
 * the id, the message and the caller's extras. Firing that alarm and draining the looper must show
 * the notification on the default channel.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest
{
    /**
     * Extra keys under which the scheduled intent carries the message text and the notification
     * id.
     */
    private static final String MESSAGE = "com.taltatia.LocalNotificationService.Message";
    private static final String ID = "com.taltatia.LocalNotificationService.Id";

    private static ShadowAlarmManager Alarms()
    {
        return shadowOf(MortarApplication.getContext().getSystemService(AlarmManager.class));
    }

    private static NotificationManager Notifications()
    {
        return MortarApplication.getContext().getSystemService(NotificationManager.class);
    }

    /**
     * Returns the intent wrapped in the alarm's pending intent, as the shadow saved it.
     */
    private static Intent SavedIntent(ScheduledAlarm alarm)
    {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void scheduledNotificationShowsWhenItsAlarmFires()
    {
        LocalNotificationService.CreateDefaultNotificationChannel();
        // The delay is given in seconds, 60 here.
        LocalNotificationService.ScheduleLocalNotification(7, "Your reward is ready", new Bundle(), 60);

        ScheduledAlarm alarm = Alarms().peekNextScheduledAlarm();
        // Firing delivers the saved intent, and the notification must then appear under id 7, the
        // id given when scheduling.
        Alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification shown = shadowOf(Notifications()).getNotification(7);
        assertEquals("Your reward is ready", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Notifications go to the channel named by the default channel id resource.
        assertEquals(MortarApplication.getContext().getString(R.string.default_notification_channel_id), shown.getChannelId());
    }

    @Test
    public void channelIsMadeOnceAndAnExistingOneIsLeftAlone()
    {
        Context context = MortarApplication.getContext();
        String channelId = context.getString(R.string.default_notification_channel_id);

        LocalNotificationService.CreateDefaultNotificationChannel();
        assertEquals(context.getString(R.string.default_notification_channel_id_name),
                Notifications().getNotificationChannel(channelId).getName().toString());

        // A channel that already exists, here under a different name, must survive a second create
        // call unchanged.
        Notifications().deleteNotificationChannel(channelId);
        Notifications().createNotificationChannel(
                new NotificationChannel(channelId, "Set by the user", NotificationManager.IMPORTANCE_LOW));
        LocalNotificationService.CreateDefaultNotificationChannel();
        assertEquals("Set by the user", Notifications().getNotificationChannel(channelId).getName().toString());
    }

    @Test
    public void alarmWakesAtNowPlusDelayCarryingMessageIdAndBundleMergedAfter()
    {
        Bundle bundle = new Bundle();
        bundle.putString("reward", "coins");
        bundle.putString(MESSAGE, "from the bundle");

        // The trigger time is computed from the clock during the call, so it must fall between
        // readings taken before and after. A delay of 3600 seconds adds 3,600,000 ms.
        long before = System.currentTimeMillis();
        LocalNotificationService.ScheduleLocalNotification(3, "from the engine", bundle, 3600);
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = Alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 3600_000L && alarm.triggerAtTime <= after + 3600_000L);
        Intent intent = SavedIntent(alarm);
        assertEquals(LocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra(ID, 0));
        assertEquals("coins", intent.getStringExtra("reward"));
        // The bundle is merged after the engine's text is set, so its MESSAGE entry wins over
        // "from the engine".
        assertEquals("from the bundle", intent.getStringExtra(MESSAGE));
    }

    @Test
    public void cancelRemovesOnlyThatIdsAlarm()
    {
        LocalNotificationService.ScheduleLocalNotification(1, "one", new Bundle(), 60);
        LocalNotificationService.ScheduleLocalNotification(2, "two", new Bundle(), 120);

        // Cancelling id 1 must leave id 2's alarm in place, so alarms are told apart by id.
        LocalNotificationService.CancelNotification(1);

        assertEquals(1, Alarms().getScheduledAlarms().size());
        assertEquals(2, SavedIntent(Alarms().getScheduledAlarms().get(0)).getIntExtra(ID, 0));
        LocalNotificationService.CancelNotification(2);
        // After the last id is cancelled, nothing is scheduled.
        assertNull(Alarms().peekNextScheduledAlarm());
    }
}

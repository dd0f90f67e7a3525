/*
 * Each broadcast this receiver gets both shows the reminder and schedules the next broadcast to
 * itself, so the daily chain goes on only while the reminder stays enabled. The on/off flag, hour
 * and minute are read from the default SharedPreferences and never written here. The notification
 * uses id 911, and the rearmed alarm uses request code 911 with an explicit intent to this class.
 */
package com.selnodex.mehdi.leitner.Utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import java.util.Calendar;

/**
 * Daily reminder set by AlarmActivity and SettingsActivity (request code 911). Posts the Leitner
 * review notification and, while the reminder is enabled, arms the same alarm for tomorrow at
 * RefReminderHour:RefReminderMinute.
 */
public class Alarm extends BroadcastReceiver {

    public static final String CHANNEL_ID = "daily_reminder";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An absent key counts as off. Returning here also skips the rearming below, so turning
        // the reminder off ends the chain at its next firing.
        if (!prefs.getBoolean("RefDailyAlarmEnabled", false)) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later, a notification without a channel is not shown. Creating a
            // channel that already exists leaves the user's choices for it in place.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_daily_reminder_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Tapping the notification starts the app from its launcher screen.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent. FLAG_IMMUTABLE
        // stops the receiver of the intent from filling it in.
        PendingIntent content = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle(context.getString(R.string.notification_daily_reminder_title))
                .setContentText(context.getString(R.string.notification_daily_reminder_text))
                .setContentIntent(content)
                .setAutoCancel(true);
        // The id is fixed, so a reminder still shown from an earlier day is replaced rather than
        // stacked.
        manager.notify(911, builder.build());

        // The alarm is set to today at the saved time, then moved one day on. With 20:30 saved and
        // a firing on 31 January, the next alarm is 1 February at 20:30, because Calendar.add
        // rolls the month. Unset keys give midnight.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, prefs.getInt("RefReminderHour", 0));
        next.set(Calendar.MINUTE, prefs.getInt("RefReminderMinute", 0));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.DATE, 1);
        // The request code and intent are the same as the pending alarm's, so this replaces that
        // alarm instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context, 911, new Intent(context, Alarm.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // setExactAndAllowWhileIdle also fires in Doze. RTC_WAKEUP uses wall-clock time and wakes
        // the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), sender);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), sender);
        }
    }
}

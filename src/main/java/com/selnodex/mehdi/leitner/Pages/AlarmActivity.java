package com.selnodex.mehdi.leitner.Pages;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import java.util.Calendar;

// Displays a time picker UI to the user to set a daily reminder alarm.
// After the user sets the time and confirms, it saves the preference and schedules the alarm using the AlarmManager.
public class AlarmActivity extends BaseActivity {


    public TimePicker timePicker;
    public int reminderHour;
    public int reminderMinute;


    /////////////////  Activity Lifecycle Methods  /////////////////

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);  // Sets the layout for this activity

        this.linearToolbar.setVisibility(View.GONE);  // Hides the toolbar

        timePicker = findViewById(R.id.timePicker);
        // Preset the picker to the current local time, so confirming without changes schedules the
        // alarm for this minute tomorrow, as this minute has begun.
        Calendar currentTime = Calendar.getInstance();
        int hour = currentTime.get(Calendar.HOUR_OF_DAY);
        int minute = currentTime.get(Calendar.MINUTE);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);

        Button btnSetAlarm = findViewById(R.id.btn_setAlarm);
        btnSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = 0;
                int minute = 0;

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {// API 24 and above
                    hour = timePicker.getHour();
                    minute = timePicker.getMinute();
                } else {   // API 23 and below
                    hour = timePicker.getCurrentHour();
                    minute = timePicker.getCurrentMinute();
                }

                reminderHour = hour;
                reminderMinute = minute;

                // commit() writes synchronously, so the saved reminder time and enabled flag are
                // on disk before the alarm is set and the activity finishes.
                prefsEditor.putInt("RefReminderHour", reminderHour);
                prefsEditor.putInt("RefReminderMinute", reminderMinute);
                prefsEditor.putBoolean("RefDailyAlarmEnabled", true);
                prefsEditor.commit();


                // The next time of day at the picked hour and minute, with seconds zeroed.
                // Milliseconds keep the current value; e.g. picking 07:30 at 14:10:05.123 gives
                // tomorrow 07:30:00.123.
                Calendar alarmTime = Calendar.getInstance();
                alarmTime.setTimeInMillis(System.currentTimeMillis());
                alarmTime.set(Calendar.HOUR_OF_DAY, reminderHour);
                alarmTime.set(Calendar.MINUTE, reminderMinute);
                alarmTime.set(Calendar.SECOND, 0);
                if (alarmTime.getTimeInMillis() <= System.currentTimeMillis())
                    alarmTime.add(Calendar.DATE, 1);

                Intent alarmIntent = new Intent(getApplicationContext(), Alarm.class);

                PendingIntent pendingIntent;
                // A fixed request code with FLAG_UPDATE_CURRENT makes each call match the same
                // PendingIntent, so a new time replaces the earlier reminder instead of adding a
                // second one.
                int id = 911;

                // Both branches target the Alarm broadcast; only this branch adds FLAG_IMMUTABLE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent notificationIntent = new Intent(G.context, Alarm.class);

                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), id, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

                // setExactAndAllowWhileIdle also fires while the device is idle; the other branch
                // uses plain setExact.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pendingIntent);
                }

                Toast.makeText(AlarmActivity.this, getLocalizedString(AlarmActivity.this, R.string.toast_daily_reminder_enabled), Toast.LENGTH_SHORT).show();

                finish();
            }
        });
    }
}

package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.TestSupport;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Before
    public void signIn() {
        TestSupport.reset();
        home = TestSupport.signIn();
    }

    Intent home;

    SettingsActivity openSettings() {
        MainActivity main = TestSupport.start(home);
        TestSupport.click(main, R.id.linear_goToSettings);
        return TestSupport.next(main);
    }

    /** L4: a picked time schedules the reminder; the alarm posts the notification and re-arms tomorrow. */
    @Test
    public void reminderIsScheduledAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = openSettings();
        TestSupport.click(settings, R.id.linear_setReminder);
        AlarmActivity alarm = TestSupport.next(settings);
        TimePicker picker = alarm.findViewById(R.id.timePicker);
        picker.setHour(7);
        picker.setMinute(30);
        alarm.findViewById(R.id.btn_setAlarm).performClick();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(Alarm.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());

        alarms.fireAlarm(scheduled);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_daily_reminder_title), notification.extras.getString(Notification.EXTRA_TITLE));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        at.add(Calendar.DATE, 1);
        assertEquals(at.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
    }
}

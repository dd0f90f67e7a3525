/*
 * Checks the settings page and the daily reminder. Each test signs in through @Before, then opens
 * settings fresh from the kept home Intent with openSettings. settingsAreKeptAfterRestart changes
 * every control, resets the AppSettings statics to their starting values to act like a new
 * process, and checks that a second settings page reads the saved values back. The reminder tests
 * read the next alarm through ShadowAlarmManager, fire it, and check the notification and the
 * re-armed alarm. POST_NOTIFICATIONS is granted first in every test.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.TestSupport;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import settings.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void signIn() {
        TestSupport.reset();
        home = TestSupport.signIn();
    }

    /**
     * The home-page Intent from sign-in, reused so that each openSettings call starts a new home
     * page.
     */
    Intent home;

    /**
     * Starts the home page, taps the settings entry and returns the settings page that opens.
     */
    SettingsActivity openSettings() {
        MainActivity main = TestSupport.start(home);
        TestSupport.click(main, R.id.linear_goToSettings);
        return TestSupport.next(main);
    }

    /** L3: every control is saved and read back after a restart; the speed sample is spoken. */
    @Test
    public void settingsAreKeptAfterRestart() throws Exception {
        // Granted before the alarm switch is turned on, since the test then expects a scheduled
        // alarm.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity settings = openSettings();
        settings.persianMeaningCheckBox.performClick();
        settings.showImageCheckBox.performClick();
        settings.showExamplesCheckBox.performClick();
        settings.pronunciationTestsSwitch.performClick();
        settings.automaticPronunciationSwitch.performClick();
        settings.pronunciationEnText.performClick();
        // release runs the touch callbacks, so the new speed and font size are applied as they
        // would be after a user drag.
        release(settings.pronunciationSpeedSeekBar, 50);
        release(settings.fontSizeSeekBar, 6);
        settings.mixAndMatchSpinner.setSelection(0);
        settings.useChoicesSpinner.setSelection(2);
        settings.alarmSwitch.performClick();
        // 700 ms of main-looper time lets the speed sample be spoken before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals("how are you?", shadowOf(BaseActivity.textToSpeechInitializer.textToSpeech).getLastSpokenText());
        assertNotNull(shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        // a new process starts from the defaults and reads the saved settings
        AppSettings.isPersianMeaningVisible = AppSettings.isShowImageVisible = AppSettings.isShowExamplesVisible = true;
        AppSettings.autoPronounce = true;
        AppSettings.pronunciationSpeed = 0.7f;
        AppSettings.mixAndMatchPillsCount = 8;
        AppSettings.reviewModeIndex = 0;
        AppSettings.fontHasChanged = false;
        SettingsActivity again = openSettings();
        assertFalse(again.persianMeaningCheckBox.isChecked());
        assertTrue(again.englishMeaningCheckBox.isChecked());
        assertFalse(again.showImageCheckBox.isChecked());
        assertFalse(again.showExamplesCheckBox.isChecked());
        assertFalse(again.automaticPronunciationSwitch.isChecked());
        assertFalse(AppSettings.autoPronounce);
        // The pronunciation-tests switch has no static field checked here, so its saved preference
        // is read directly. The default of true makes a missing key fail the check.
        assertFalse(BaseActivity.prefs.getBoolean("RefEnablePronunciationTests", true));
        assertEquals("EN", AppSettings.pronunciationLanguage);
        assertEquals(50, again.pronunciationSpeedSeekBar.getProgress());
        // Font progress 6 is shown as 1.2.
        assertEquals("1.2", ((TextView) again.findViewById(R.id.txt_fontSize)).getText().toString());
        // Spinner position 0 holds the item 6.
        assertEquals("6", again.mixAndMatchSpinner.getSelectedItem());
        assertEquals(2, again.useChoicesSpinner.getSelectedItemPosition());
        assertTrue(again.alarmSwitch.isChecked());
        // a touch released without moving keeps the font size
        release(again.fontSizeSeekBar, 6);
        assertEquals("1.2", ((TextView) again.findViewById(R.id.txt_fontSize)).getText().toString());

    }

    /**
     * Imitates a drag on the bar: start tracking, set the progress, stop tracking, all through the
     * listener the bar holds. It then runs pending main-looper tasks so the work the listener
     * posted is done. Setting the progress the bar already has changes nothing, which the second
     * font check relies on.
     */
    static void release(SeekBar seekBar, int progress) {
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** L4: a reminder time already past today, from the switch or the picker, is set for tomorrow. */
    @Test
    public void pastReminderTimeIsSetForTomorrow() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a minute on, the saved time 00:00 has passed today
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        long now = System.currentTimeMillis();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SettingsActivity settings = openSettings();
        settings.alarmSwitch.performClick();
        // A wait above 0 and at most one day means tomorrow's 00:00. At 00:01, for example, it is
        // 86,400,000 − 60,000 = 86,340,000 ms.
        long wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        assertTrue(wait > 0 && wait <= 86400000);
        TestSupport.click(settings, R.id.linear_setReminder);
        AlarmActivity alarm = TestSupport.next(settings);
        ((TimePicker) alarm.findViewById(R.id.timePicker)).setHour(0);
        ((TimePicker) alarm.findViewById(R.id.timePicker)).setMinute(0);
        // The picker is set to 00:00, which has already passed, so this path is checked the same
        // way as the switch.
        alarm.findViewById(R.id.btn_setAlarm).performClick();
        wait = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        assertTrue(wait > 0 && wait <= 86400000);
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
        // The earliest scheduled alarm, here the one set for 7:30.
        ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(scheduled.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm's pending intent must be aimed at the Alarm class.
        assertEquals(Alarm.class.getName(), shadowOf(scheduled.operation).getSavedIntent().getComponent().getClassName());

        // Firing the alarm delivers its saved intent. Idling the main looper then lets the
        // notification be posted and the next alarm be set.
        alarms.fireAlarm(scheduled);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken as the reminder.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.notification_daily_reminder_title), notification.extras.getString(Notification.EXTRA_TITLE));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
        at.add(Calendar.DATE, 1);
        // Same hour and a day of year one past the first trigger, so the reminder was re-armed for
        // the next day.
        assertEquals(at.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
    }
}

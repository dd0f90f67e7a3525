/*
 * Builds the settings screen by binding each control to a shared AppSettings value and a
 * SharedPreferences key, writing through prefsEditor and committing on every change. onCreate
 * finds the controls and attaches their listeners. onResume reloads the reminder time and alarm
 * state from prefs and re-checks notification permission. That check sets
 * notificationPermissionGranted, which decides whether the alarm switch listener may schedule or
 * cancel the daily broadcast to Alarm. A font scale change sets fontSizeChanged, so leaving the
 * screen restarts from MainActivity instead of returning to the previous screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Utils.Alarm;

import app.playback.CancelClickListener;
import app.playback.DialogGoToSettingsListener;

import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends BaseActivity {

    public SeekBar fontSizeSeekBar, pronunciationSpeedSeekBar;
    /**
     * Set once the font scale is changed here and never reset in this class; onBackPressed and
     * onCloseSettings read it to choose where to go.
     */
    public boolean fontSizeChanged = false;
    public CheckBox showImageCheckBox, showExamplesCheckBox;
    public CheckBox persianMeaningCheckBox, englishMeaningCheckBox;
    public Spinner mixAndMatchSpinner, useChoicesSpinner;
    public Switch alarmSwitch, pronunciationTestsSwitch, automaticPronunciationSwitch;
    /**
     * Replaced in onCreate by a list read from a string array resource; only positions in it are
     * stored.
     */
    public List<String> useChoicesList = new ArrayList<>();
    public TextView fontSizeText, reminderTimeText, pronunciationUsText, pronunciationEnText;
    /**
     * Used only to cancel the reminder; scheduling gets its own AlarmManager from the system
     * service.
     */
    public AlarmManager alarmManager;
    /**
     * Loaded in onResume with 0 as the default for each. The alarm switch uses them to build the
     * next trigger time and saves them back unchanged.
     */
    public int reminderMinute, reminderHour;
    /**
     * Gates the alarm switch listener: while false, toggling the switch neither saves nor
     * schedules anything. Set in onResume and in requestNotificationPermission.
     */
    public boolean notificationPermissionGranted = false;
    /**
     * Mix and match counts kept as strings so the spinner can show them directly. The selection is
     * found by matching the stored count's text, so a count outside 6 to 10 gives index -1.
     */
    public ArrayList pillCounts = new ArrayList<>(Arrays.asList("6", "7", "8", "9", "10"));
    /**
     * Mirrors the RefDailyAlarmEnabled pref. onResume reloads it and forces it false when
     * notifications are not permitted.
     */
    public boolean dailyAlarmEnabled = false;

    /**
     * Acts only on Android 13 (TIRAMISU) and later; below that it returns without touching the
     * switch or the flag. When POST_NOTIFICATIONS is missing it shows a dialog that offers the
     * system settings, asks for the permission, and turns the daily alarm off in the switch, the
     * field and prefs. Because prefsEditor is used from this static method, it must be a static
     * member reachable from BaseActivity.
     */
    public static void requestNotificationPermission(SettingsActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.activity_settings_enable_notifications)
                        .setMessage(R.string.activity_settings_enable_notifications_text)
                        .setPositiveButton(R.string.activity_settings_enable_notifications_go_to_settings, new DialogGoToSettingsListener(activity))
                        .setNegativeButton(R.string.btn_cancel, new CancelClickListener())
                        .show();
                activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 78);
                // Unchecking fires the alarm switch's checked-change listener, which acts only
                // while notificationPermissionGranted is true.
                activity.alarmSwitch.setFocusable(false);
                activity.alarmSwitch.setChecked(false);
                activity.dailyAlarmEnabled = false;
                prefsEditor.putBoolean("RefDailyAlarmEnabled", false);
                prefsEditor.commit();
            } else {
                // With permission present, the switch becomes focusable and the gate opens, so the
                // next checked change is saved and scheduled.
                activity.alarmSwitch.setFocusable(true);
                activity.notificationPermissionGranted = true;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // After a font scale change, back goes to MainActivity with CLEAR_TOP and CLEAR_TASK set,
        // so the app starts again from there after the new scale was applied, rather than
        // returning to the previous screen.
        if (fontSizeChanged) {
            Intent i = new Intent(SettingsActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else
            super.onBackPressed();
    }

    /**
     * Same routing as onBackPressed, except that without a font change it only finishes this
     * activity.
     */
    public void onCloseSettings(View view) {
        if (fontSizeChanged) {
            Intent i = new Intent(SettingsActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        } else
            finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The drawer is closed on the right for Persian (fa) and on the left for any other
        // language, matching the side it opens from.
        if (drawerLayout.isShown()) {
            if (AppSettings.language.equals("fa"))
                drawerLayout.closeDrawer(Gravity.RIGHT);
            else
                drawerLayout.closeDrawer(Gravity.LEFT);
        }
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        linearToolbar.setVisibility(View.GONE);

        useChoicesList = Arrays.asList(getResources().getStringArray(R.array.use_choices_test_as_leitner_spinner_array));

        // Start Font Size Section
        fontSizeText = findViewById(R.id.txt_fontSize);
        fontSizeSeekBar = findViewById(R.id.seekBar_fontSize);
        // Seek bar progress p maps to a scale of p/10 + 0.6, rounded to one decimal: 4 gives 1.0
        // and 7 gives 1.3. The range of reachable scales depends on the seek bar's max, which the
        // layout defines.
        if (AppSettings.fontHasChanged) {
            fontSizeSeekBar.setProgress(AppSettings.fontSize);
            float fontScale = ((AppSettings.fontSize / 10.0f) + 0.6f);
            // Math.round on a float returns an int, and casting that int to float before dividing
            // keeps the tenth: 1.3000001 times 10 rounds to 13, and 13 / 10 gives 1.3.
            fontScale = (float) (Math.round(fontScale * 10)) / 10;
            fontSizeText.setText(fontScale + "");
        } else {
            // Font size has never been changed: use the default scale
            fontSizeSeekBar.setProgress(4);
            fontSizeText.setText("1.0");
            int defaultFontScale = 1;
            applyFontScale(getResources().getConfiguration(), (float) defaultFontScale);
        }

        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the last progress seen, so onStopTrackingTouch saves and applies the scale
            // once, when the drag ends, instead of on every step.
            int currentProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch released without moving keeps the current step.
                currentProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Same mapping as above: releasing at 9 gives 0.9 + 0.6 = 1.5. The raw progress is
                // saved as a string under RefApplicationFontSize, not the scale.
                // RefApplicationFontHasChanged makes the next visit restore that progress instead
                // of the default.
                float fontScale = ((currentProgress / 10.0f) + 0.6f);
                fontScale = (float) (Math.round(fontScale * 10)) / 10;
                fontSizeChanged = true;
                fontSizeText.setText(fontScale + "");
                prefsEditor.putString("RefApplicationFontSize", currentProgress + "");
                prefsEditor.putBoolean("RefApplicationFontHasChanged", true);
                prefsEditor.commit();
                // The scale is written into the current Resources configuration at once, so
                // screens inflated later use it. fontSizeChanged then makes leaving this screen
                // restart from MainActivity.
                Configuration configuration = getResources().getConfiguration();
                configuration.fontScale = fontScale;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                getResources().updateConfiguration(configuration, metrics);
            }
        });

        // Start Set Persian Meaning Checkbox Section
        persianMeaningCheckBox = findViewById(R.id.checkBox_persianMeaning);
        persianMeaningCheckBox.setChecked(AppSettings.isPersianMeaningVisible);
        persianMeaningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                persianMeaningCheckBox.setChecked(isChecked);
                if (!isChecked && !englishMeaningCheckBox.isChecked()) {
                    englishMeaningCheckBox.setChecked(true);
                    AppSettings.isEnglishMeaningVisible = true;
                    prefsEditor.putBoolean("RefShowEnglishMeaning", true);
                    prefsEditor.commit();
                }
                prefsEditor.putBoolean("RefShowPersianMeaning", isChecked);
                prefsEditor.commit();
                AppSettings.isPersianMeaningVisible = isChecked;
                if (AppSettings.isPersianMeaningVisible && AppSettings.isShowExamplesVisible)
                    Toast.makeText(SettingsActivity.this, getLocalizedString(getApplicationContext(), R.string.toast_persian_examples_limited), Toast.LENGTH_SHORT).show();
            }
        });

        // Start Set Alarm Switch Button Section
        alarmSwitch = findViewById(R.id.switch_alarm);
        // A click runs the permission check. On Android 13 and later without permission, it
        // unchecks the switch again and turns the alarm off.
        alarmSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.requestNotificationPermission(SettingsActivity.this);
            }
        });
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Without permission the change is dropped: nothing is saved and no alarm is set
                // or cancelled.
                if (!notificationPermissionGranted) {
                    return;
                }

                dailyAlarmEnabled = isChecked;
                prefsEditor.putBoolean("RefDailyAlarmEnabled", isChecked);
                prefsEditor.commit();

                if (dailyAlarmEnabled) {
                    Calendar setCalendar = Calendar.getInstance();
                    setCalendar.setTimeInMillis(System.currentTimeMillis());
                    // The trigger is today's date at the saved hour and minute, with seconds
                    // zeroed. If that time has already passed today, it is tomorrow's, as
                    // AlarmManager delivers past-due alarms right away.
                    setCalendar.set(Calendar.HOUR_OF_DAY, reminderHour);
                    setCalendar.set(Calendar.MINUTE, reminderMinute);
                    setCalendar.set(Calendar.SECOND, 0);
                    // Example: at 21:00 with a reminder at 08:30, today's 08:30 has passed, so the
                    // trigger moves to 08:30 tomorrow. A reminder at 22:15 stays today.
                    if (setCalendar.getTimeInMillis() <= System.currentTimeMillis())
                        setCalendar.add(Calendar.DATE, 1);

                    // save to prefs
                    prefsEditor.putInt("RefReminderHour", reminderHour);
                    prefsEditor.putInt("RefReminderMinute", reminderMinute);
                    prefsEditor.commit();

                    // Explicit intent for the Alarm receiver, wrapped with request code 911.
                    // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent and updates
                    // its extras. FLAG_IMMUTABLE is added on Android 13 and later.
                    Intent intent = new Intent(getApplicationContext(), Alarm.class);

                    PendingIntent sender;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        sender = PendingIntent.getBroadcast(getApplicationContext(), 911, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        sender = PendingIntent.getBroadcast(getApplicationContext(), 911, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    }

                    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                    am.set(AlarmManager.RTC_WAKEUP, setCalendar.getTimeInMillis(), sender);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // setExactAndAllowWhileIdle can also fire while the device is idle in
                        // Doze. Each of these calls schedules a single delivery, and nothing in
                        // this class repeats it.
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, setCalendar.getTimeInMillis(), sender);
                    } else {
                        am.setExact(AlarmManager.RTC_WAKEUP, setCalendar.getTimeInMillis(), sender);
                    }
                    Toast.makeText(SettingsActivity.this, getLocalizedString(G.context, R.string.toast_daily_reminder_enabled), Toast.LENGTH_SHORT).show();
                } else {
                    // Cancelling matches an existing PendingIntent by request code and an equal
                    // intent, so this must keep 911 and the Alarm component used when scheduling.
                    // Building the intent from G.context instead of the application context does
                    // not affect that match.
                    PendingIntent sender;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        sender = PendingIntent.getBroadcast(getApplicationContext(), 911, new Intent(G.context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        sender = PendingIntent.getBroadcast(getApplicationContext(), 911, new Intent(G.context, Alarm.class), PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    alarmManager.cancel(sender);
                }
            }
        });

        // Start Set Pronunciation Tests Switch Button Section
        pronunciationTestsSwitch = findViewById(R.id.switch_learnEnglishPronunciationTests);
        // The switch's state is set in onResume, not here. That setChecked fires this listener,
        // which saves the value again whenever it differs from the unchecked starting state.
        pronunciationTestsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.pronunciationTestsEnabled = isChecked;
                prefsEditor.putBoolean("RefEnablePronunciationTests", AppSettings.pronunciationTestsEnabled);
                prefsEditor.commit();
            }
        });

        // Start Set Reminder Section
        LinearLayout setReminder = findViewById(R.id.linear_setReminder);
        setReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 13 and later without notification permission, the reminder time
                // screen is not opened and the permission flow runs instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestNotificationPermission(SettingsActivity.this);
                    return;
                }
                Intent alarmIntent = new Intent(SettingsActivity.this, AlarmActivity.class);
                startActivity(alarmIntent);
            }
        });

        automaticPronunciationSwitch = findViewById(R.id.switch_automaticPronunciation);
        // Defaults to true, so automatic pronunciation is on until the user turns it off. The
        // initial setChecked runs before the listener is attached, so it saves nothing.
        boolean isSoundChecked = prefs.getBoolean("RefAutomaticPronunciation", true);
        automaticPronunciationSwitch.setChecked(isSoundChecked);
        automaticPronunciationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                prefsEditor.putBoolean("RefAutomaticPronunciation", isChecked);
                prefsEditor.commit();
            }
        });

        pronunciationEnText = findViewById(R.id.txt_pronunciationLanguageEN);
        pronunciationEnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen accent is shown in blue and the other in dark grey, and the choice is
                // stored as EN or US.
                pronunciationEnText.setTextColor(Color.parseColor("#1058D1"));
                pronunciationUsText.setTextColor(Color.parseColor("#333333"));
                prefsEditor.putString("RefPronunciationLanguage", "EN");
                prefsEditor.commit();
            }
        });

        pronunciationUsText = findViewById(R.id.txt_pronunciationLanguageUS);
        pronunciationUsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pronunciationUsText.setTextColor(Color.parseColor("#1058D1"));
                pronunciationEnText.setTextColor(Color.parseColor("#333333"));
                prefsEditor.putString("RefPronunciationLanguage", "US");
                prefsEditor.commit();
            }
        });

        // Defaults to US, and any stored value other than EN highlights US.
        String pronunciationLanguage = prefs.getString("RefPronunciationLanguage", "US");

        switch (pronunciationLanguage) {
            case "EN":
                pronunciationEnText.setTextColor(Color.parseColor("#1058D1"));
                pronunciationUsText.setTextColor(Color.parseColor("#333333"));
                break;
            default:
                pronunciationUsText.setTextColor(Color.parseColor("#1058D1"));
                pronunciationEnText.setTextColor(Color.parseColor("#333333"));
                break;
        }

        TextView pronunciationSpeedText = findViewById(R.id.txt_pronunciationSpeed);
        pronunciationSpeedSeekBar = findViewById(R.id.seekBar_pronunciationSpeed);
        // The bar position is the stored speech rate times the bar's max, truncated to an int.
        // onStopTrackingTouch converts back by dividing progress by 100.
        int maxProgress = pronunciationSpeedSeekBar.getMax();
        int speedProgress = (int) (maxProgress * AppSettings.pronunciationSpeed); // speed
        pronunciationSpeedSeekBar.setProgress((int) (AppSettings.pronunciationSpeed * maxProgress));
        pronunciationSpeedText.setText(speedProgress + "");

        pronunciationSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentProgress = progress;
                // Progress 0 is raised to 1 for the stored rate, so the slowest rate saved is
                // 0.01, while the label still shows 0.
                if (progress == 0)
                    currentProgress = 1;
                pronunciationSpeedText.setText("" + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A touch released without moving keeps the current speed, never 0.
                currentProgress = Math.max(seekBar.getProgress(), 1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                // Example: releasing at 75 gives a speech rate of 0.75. That rate is applied to
                // the shared text-to-speech engine, saved as the string "0.75" and set in
                // AppSettings, and then a fixed phrase is spoken as a sample.
                float changedSpeed = (float) currentProgress / 100;
                textToSpeechInitializer.textToSpeech.setSpeechRate(changedSpeed);

                prefsEditor.putString("RefPronunciationSpeed", changedSpeed + "");
                prefsEditor.commit();

                AppSettings.pronunciationSpeed = changedSpeed;
                getApplicationContext();
                String wordToSpeak = "how are you?";
                BaseActivity.speakDelayed(wordToSpeak);
            }
        });

        // Start Set Persian Meaning Checkbox Section
        persianMeaningCheckBox = findViewById(R.id.checkBox_persianMeaning);
        // Keeps at least one of the two meanings checked. Unchecking Persian while English is
        // unchecked re-checks Persian and stores true. Re-checking fires this listener again with
        // true, which passes the guard and saves true once more.
        persianMeaningCheckBox.setChecked(AppSettings.isPersianMeaningVisible);
        persianMeaningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked && !englishMeaningCheckBox.isChecked()) {
                    persianMeaningCheckBox.setChecked(true);
                    AppSettings.isPersianMeaningVisible = true;
                    prefsEditor.putBoolean("RefShowPersianMeaning", true);
                    prefsEditor.commit();
                    return;
                }
                AppSettings.isPersianMeaningVisible = isChecked;
                prefsEditor.putBoolean("RefShowPersianMeaning", isChecked);
                prefsEditor.commit();
                // The notice appears whenever Persian meanings and examples are both on, and the
                // examples box runs the same check.
                if (AppSettings.isPersianMeaningVisible && AppSettings.isShowExamplesVisible)
                    Toast.makeText(SettingsActivity.this, getLocalizedString(getApplicationContext(), R.string.toast_persian_examples_limited), Toast.LENGTH_SHORT).show();
            }
        });

        // Start Set English Meaning Checkbox Section
        englishMeaningCheckBox = findViewById(R.id.checkBox_englishMeaning);
        englishMeaningCheckBox.setChecked(AppSettings.isEnglishMeaningVisible);
        // Mirror of the Persian guard: English cannot be unchecked while Persian is unchecked, so
        // the user can never leave both boxes unchecked.
        englishMeaningCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked && !persianMeaningCheckBox.isChecked()) {
                    englishMeaningCheckBox.setChecked(true);
                    AppSettings.isEnglishMeaningVisible = true;
                    prefsEditor.putBoolean("RefShowEnglishMeaning", true);
                    prefsEditor.commit();
                    return;
                }
                AppSettings.isEnglishMeaningVisible = isChecked;
                prefsEditor.putBoolean("RefShowEnglishMeaning", isChecked);
                prefsEditor.commit();
            }
        });

        // Start Set Show Image Checkbox Section
        showImageCheckBox = findViewById(R.id.checkBox_showImage);
        showImageCheckBox.setChecked(AppSettings.isShowImageVisible);
        // Writes the new state straight to AppSettings and prefs, with no dependency on other
        // controls.
        showImageCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                AppSettings.isShowImageVisible = isChecked;
                prefsEditor.putBoolean("RefShowImage", isChecked);
                prefsEditor.commit();
            }
        });

        // Start Set Show Examples Checkbox Section
        showExamplesCheckBox = findViewById(R.id.checkBox_showExamples);
        showExamplesCheckBox.setChecked(AppSettings.isShowExamplesVisible);
        showExamplesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is updated before the check, so the notice reflects the state just
                // chosen.
                AppSettings.isShowExamplesVisible = isChecked;
                if (AppSettings.isPersianMeaningVisible && AppSettings.isShowExamplesVisible)
                    Toast.makeText(SettingsActivity.this, getLocalizedString(getApplicationContext(), R.string.toast_persian_examples_limited), Toast.LENGTH_SHORT).show();
                prefsEditor.putBoolean("RefShowExample", isChecked);
                prefsEditor.commit();
            }
        });

        // Start Set Mix & Match pills counts Section
        mixAndMatchSpinner = findViewById(R.id.spinner_mixAndMatchPillsCount);
        final ArrayAdapter<String> mixAndMatchAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, pillCounts);
        mixAndMatchSpinner.setAdapter(mixAndMatchAdapter);
        // Selection is found by the count's text; for example, a stored 8 selects position 2.
        mixAndMatchSpinner.setSelection(pillCounts.indexOf(AppSettings.mixAndMatchPillsCount + ""));
        // A Spinner also reports its initial selection once laid out, so this listener runs on
        // opening and saves the stored count again.
        mixAndMatchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The list holds strings, so the entry is parsed back to an int before it is
                // stored; for example, position 4 gives 10.
                AppSettings.mixAndMatchPillsCount = Integer.parseInt((String) pillCounts.get(i));
                prefsEditor.putInt("RefMixAndMatchPillsCount", Integer.parseInt((String) pillCounts.get(i)));
                prefsEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Start Set Use Choices Spinner
        useChoicesSpinner = findViewById(R.id.spinner_useChoicesAsLeitner);
        final ArrayAdapter<String> useChoicesAdapter = new ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_dropdown_item, useChoicesList);
        useChoicesSpinner.setAdapter(useChoicesAdapter);
        // The stored index is used directly as a position, so it has to be within the resource
        // array's size.
        useChoicesSpinner.setSelection(AppSettings.reviewModeIndex);
        useChoicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only the position is stored, so reordering the resource array changes what saved
                // values mean.
                AppSettings.reviewModeIndex = i;
                prefsEditor.putInt("RefUseChoicesAsLeitnerChoice", i);
                prefsEditor.commit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Showcase hint for the use choices spinner
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(100L);
        MaterialShowcaseSequence tourSequence = new MaterialShowcaseSequence(this);
        tourSequence.setConfig(config);
        MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
        builder.setTarget(useChoicesSpinner);
        builder.setContentText(R.string.activity_settings_use_choices_test_as_leitner_txt);
        builder.withRectangleShape();
        builder.renderOverNavigationBar();
        builder.singleUse("useChoicesTestAsLeitnerShowCase");
        builder.setShapePadding(BaseActivity.tourShapePadding);
        builder.setDismissOnTouch(true);
        tourSequence.addSequenceItem(builder.build());
        tourSequence.start();
    }

    /**
     * Both handlers pass a language code to changeLanguage in BaseActivity. "fa" is the same code
     * onCreate checks when closing the drawer.
     */
    public void onEnglishClicked(View view) {
        changeLanguage("en");
    }

    public void onPersianClicked(View view) {
        changeLanguage("fa");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloaded on every resume, so a time picked in AlarmActivity shows on return. Each part
        // defaults to 0, which displays as 00:00.
        reminderHour = prefs.getInt("RefReminderHour", 0);
        reminderMinute = prefs.getInt("RefReminderMinute", 0);
        dailyAlarmEnabled = prefs.getBoolean("RefDailyAlarmEnabled", false);

        // On Android 13 and later without permission, the alarm is forced off in the switch, the
        // field and prefs, and the gate is closed. Below 13 no runtime permission is checked, and
        // the gate opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            alarmSwitch.setFocusable(false);
            // If the gate is still open from an earlier resume, this uncheck reaches the alarm
            // listener, which saves false and cancels the alarm before the gate closes below.
            alarmSwitch.setChecked(false);
            dailyAlarmEnabled = false;
            prefsEditor.putBoolean("RefDailyAlarmEnabled", false);
            prefsEditor.commit();
            notificationPermissionGranted = false;
        } else {
            alarmSwitch.setFocusable(true);
            // setChecked fires the alarm listener only when the state changes. On the first resume
            // notificationPermissionGranted is still false from its initializer, so that call
            // saves nothing and sets no alarm. On later resumes the gate is already open, and a
            // changed state reschedules or cancels.
            alarmSwitch.setChecked(dailyAlarmEnabled);
            notificationPermissionGranted = true;
        }

        // The pronunciation tests switch gets its state here, after its listener was attached in
        // onCreate.
        pronunciationTestsSwitch.setChecked(AppSettings.pronunciationTestsEnabled);
        reminderTimeText = findViewById(R.id.txt_reminderTime);

        // set Text
        String reminderTime = "";
        // Each part is padded to two digits: hour 7 and minute 5 give 07:05, while hour 14 and
        // minute 30 give 14:30.
        if (reminderHour >= 10)
            reminderTime += reminderHour;
        else {
            reminderTime = "0";
            reminderTime += reminderHour;
        }

        reminderTime += ":";

        if (reminderMinute >= 10)
            reminderTime += reminderMinute;
        else {
            reminderTime += "0";
            reminderTime += reminderMinute;
        }

        reminderTimeText.setText(reminderTime);
    }
}

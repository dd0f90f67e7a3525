package app.playback;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.selnodex.mehdi.leitner.Pages.SettingsActivity;

/**
 * Opens the system notification settings of this app, so the user can allow the daily reminder.
 */
public final class DialogGoToSettingsListener implements DialogInterface.OnClickListener {
    public final SettingsActivity activity;

    public DialogGoToSettingsListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}

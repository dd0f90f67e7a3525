/*
 * Starts SettingsActivity from the activity given at construction whenever the bound view is
 * clicked.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SettingsActivity;

/**
 * Opens the settings page.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public SettingsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The held activity serves as both the Intent's context and the caller that starts it.
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}

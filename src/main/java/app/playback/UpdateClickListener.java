/*
 * Handles the update dialog's positive button by calling backupUserWords, then starting a view
 * intent for appPageUrl.
 */
package app.playback;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

/** The update dialog's Update: backs up the Leitner words, then opens the download page. */
public class UpdateClickListener implements DialogInterface.OnClickListener {

    public final SplashScreenActivity activity;

    public UpdateClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The backup is called before startActivity, so it is asked for before the app is left for
        // the download page.
        activity.backupUserWords();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.appPageUrl)));
    }
}

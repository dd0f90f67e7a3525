package handlers;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Closing the score dialog ends the submission and the finished game's page.
 */
public final class HighScoreDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public final void onDismiss(DialogInterface dialog) {
        BaseActivity.isScoreSubmitting = false;
        BaseActivity.currentActivity.finish();
    }
}

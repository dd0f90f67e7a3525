/*
 * A cancel listener for the pronunciation dialog, run when that dialog is cancelled, for example
 * by the back button or a touch outside. It aborts the review activity's speech recognizer and
 * returns the microphone toggle and its background to their idle look.
 */
package app.playback;

import android.content.DialogInterface;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * Cancelling the pronunciation dialog stops the recognizer and resets the microphone.
 */
public class DismissCancelListener implements DialogInterface.OnCancelListener {
    private final WordReviewActivity activity;

    public DismissCancelListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // cancel, unlike stopListening, drops what was heard, so no recognition result is
        // delivered.
        activity.speechRecognizer.cancel();
        activity.microphoneButton.setChecked(false);
        activity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
    }
}

package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * The pronounce dialog's finish button: stops listening, so the recognizer delivers what it
 * heard, and closes the dialog.
 */
public final class FinishClickListener implements View.OnClickListener {
    public final PronunciationTestActivity activity;

    public FinishClickListener(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.speechRecognizer != null)
            activity.speechRecognizer.stopListening();
        activity.pronounceDialog.dismiss();
    }
}

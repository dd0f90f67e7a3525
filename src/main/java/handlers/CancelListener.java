package handlers;

import android.content.DialogInterface;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * The pronounce dialog was cancelled: the recognizer stops without a result and the microphone
 * gets its ready look back.
 */
public final class CancelListener implements DialogInterface.OnCancelListener {
    public final PronunciationTestActivity activity;

    public CancelListener(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        if (activity.speechRecognizer != null)
            activity.speechRecognizer.cancel();
        activity.microphoneButton.setChecked(false);
        activity.sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
        activity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
    }
}

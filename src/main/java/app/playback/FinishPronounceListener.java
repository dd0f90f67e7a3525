package app.playback;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * The finish button of the pronunciation dialog: stops listening, so the recognizer delivers what
 * it heard, and closes the dialog.
 */
public class FinishPronounceListener implements View.OnClickListener {
    private final WordReviewActivity activity;

    public FinishPronounceListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.speechRecognizer.stopListening();
        BaseActivity.messageDialog.dismiss();
    }
}

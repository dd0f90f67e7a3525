package handlers;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

/**
 * Moves the pronunciation test to its next page, or ends it on the last one, and makes the next
 * advance possible again with the microphone back in its ready look.
 */
public final class AdvanceRunnable implements Runnable {
    public final PronunciationTestActivity activity;

    public AdvanceRunnable(PronunciationTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.next = false;
        activity.microphoneButton.setChecked(false);
        activity.sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
        activity.micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
        if (activity.currentPosition >= activity.words.size() - 1)
            activity.close(null);
        else
            activity.viewPager.setCurrentItem(activity.currentPosition + 1);
    }
}

package app.playback;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;

/**
 * Moves the phrase test to its next page, hides the revealed sentence and takes input again.
 */
public final class AdvanceTestRunnable implements Runnable {
    public final ListenAndReorderPhraseTestActivity activity;

    public AdvanceTestRunnable(ListenAndReorderPhraseTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ListenAndReorderPhraseTestActivity.translatePager.setCurrentItem(activity.currentIndex + 1);
        activity.exampleText.setVisibility(View.INVISIBLE);
        activity.testRunning = true;
    }
}

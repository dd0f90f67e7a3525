package app.playback;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.TranslateSentencePToETestActivity;

/**
 * Moves the sentence test to its next page, hides the revealed sentence and takes input again.
 */
public final class NextPageRunnable implements Runnable {
    public final TranslateSentencePToETestActivity activity;

    public NextPageRunnable(TranslateSentencePToETestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TranslateSentencePToETestActivity.viewPager.setCurrentItem(activity.currentIndex + 1);
        activity.exampleText.setVisibility(View.INVISIBLE);
        activity.isActive = true;
    }
}

/*
 * A TimerTask that drives the hangman clock: each run adds one tick to the shared progress in
 * HangmanGameActivity's static fields, and every hundredth tick removes a second. UI updates and
 * the loss on timeout are posted to the UI thread.
 */
package app.playback;

import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

import java.util.TimerTask;

/**
 * The hangman clock: 15 seconds a word in 10 ms ticks. At zero the word is lost.
 */
public class CountdownTask extends TimerTask {

    public HangmanGameActivity activity;

    public CountdownTask(HangmanGameActivity activity) {
        this.activity = activity;
        // 1500 ticks on the bar match 15 seconds at 100 ticks per second.
        HangmanGameActivity.timerSeekBar.setMax(1500);
    }

    @Override
    public void run() {
        if (HangmanGameActivity.timerPaused)
            return;
        HangmanGameActivity.timerProgress++;
        if (HangmanGameActivity.timerProgress % 100 == 0)
            HangmanGameActivity.timerSeconds--;
        final boolean timeUp = HangmanGameActivity.timerSeconds <= 0;
        // Pausing at once on this thread makes later ticks return early, so loseWord is posted
        // only once per timeout.
        if (timeUp)
            HangmanGameActivity.timerPaused = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HangmanGameActivity.letterCounter.setText(HangmanGameActivity.timerSeconds + "");
                HangmanGameActivity.timerSeekBar.setProgress(HangmanGameActivity.timerProgress);
                if (timeUp)
                    activity.pagerAdapter.loseWord(activity.currentIndex);
            }
        });
    }
}

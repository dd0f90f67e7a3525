package app.playback;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

import adapters.WordPagerAdapter;

/**
 * After a skip: the next word, or at the last word the end of the game. A champ's score goes to
 * the high scores; Leitner play shows its chart.
 */
public class ShowWordRunnable implements Runnable {

    public HangmanGameActivity activity;

    public ShowWordRunnable(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing())
            return;
        // game over: the dialog ends the screen
        if (WordPagerAdapter.isTimed() && HangmanGameActivity.score <= 0) {
            HangmanGameActivity.timerPaused = true;
            return;
        }
        if (!HangmanGameActivity.lastWord) {
            activity.viewPager.setCurrentItem(activity.currentIndex + 1);
            return;
        }
        HangmanGameActivity.timerPaused = true;
        if (BaseActivity.gameMode == 2 && WordPagerAdapter.isTimed())
            BaseActivity.submitGameScore(HangmanGameActivity.parentCategory, 1, HangmanGameActivity.score);
        else
            activity.close(null);
    }
}

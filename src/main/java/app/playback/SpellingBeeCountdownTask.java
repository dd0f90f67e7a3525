package app.playback;

import android.view.View;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import java.util.TimerTask;

/**
 * The spelling-bee clock: 12 seconds for the next right letter, in 10 ms ticks. At zero the game
 * is over. It stands still where the clock is hidden (category and review play).
 */
public class SpellingBeeCountdownTask extends TimerTask {

    public SpellingBeeGameActivity activity;

    public SpellingBeeCountdownTask(SpellingBeeGameActivity activity) {
        this.activity = activity;
        activity.timerSeekBar.setMax(1200);
    }

    @Override
    public void run() {
        if (activity.timerLayout.getVisibility() != View.VISIBLE)
            return;
        activity.elapsedTicks++;
        if (activity.elapsedTicks % 100 == 0)
            activity.countdownSeconds--;
        final boolean timeUp = activity.countdownSeconds <= 0;
        if (timeUp)
            cancel();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.letterCounterText.setText(activity.countdownSeconds + "");
                activity.timerSeekBar.setProgress(activity.elapsedTicks);
                if (timeUp && !activity.isFinishing())
                    BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt));
            }
        });
    }
}

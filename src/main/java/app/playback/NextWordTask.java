package app.playback;

import android.graphics.Color;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * After a spelled word: the next word, or at the last one the end of the game. A champ's score
 * goes to the high scores, other play closes.
 */
public class NextWordTask implements Runnable {

    public SpellingBeeGameActivity activity;

    public NextWordTask(SpellingBeeGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing())
            return;
        if (activity.currentIndex < activity.words.size() - 1) {
            activity.viewPager.setCurrentItem(activity.currentIndex + 1);
            return;
        }
        activity.konfettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0).setSpeed(1f, 5f).setTimeToLive(2000L)
                .addShapes(Shape.Square.INSTANCE).addSizes(new Size(8, 5f))
                .setPosition(activity.konfettiView.getWidth() / 2f, 0f).burst(100);
        if (BaseActivity.gameMode == 2 && activity.scoreText.getVisibility() == View.VISIBLE)
            BaseActivity.submitGameScore(activity.categoryId, 3, activity.score);
        else
            activity.finish();
    }
}

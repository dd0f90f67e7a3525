package ui;

import android.media.MediaPlayer;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * Resets the lesson's sound-file player once the file has played to its end; the next tap on play
 * starts it again from the beginning.
 */
public class PlayCompletionListener implements MediaPlayer.OnCompletionListener {
    private final LearnEnglishTestActivity activity;

    public PlayCompletionListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        activity.isPlaying = false;
        activity.handler.removeCallbacks(activity.progressUpdater);
        activity.playStateIcon.setImageResource(R.drawable.ic_play);
        activity.soundPosition = 0;
        activity.soundSeekBar.setProgress(0f);
        activity.soundCurrentTimeText.setText("00:00");
        player.release();
        activity.mediaPlayer = null;
    }
}

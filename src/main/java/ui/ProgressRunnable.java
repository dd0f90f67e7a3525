/*
 * Polls the lesson's audio every 200 ms: it copies the player's position into the activity's
 * state, seek bar and mm:ss label, and reschedules itself only while a player exists and playback
 * is flagged on.
 */
package ui;

import android.media.MediaPlayer;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

/**
 * Moves the lesson's sound-file seek bar and current time along while the file plays.
 */
public class ProgressRunnable implements Runnable {
    private final LearnEnglishTestActivity activity;

    public ProgressRunnable(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MediaPlayer player = activity.mediaPlayer;
        if (player == null || !activity.isPlaying)
            return;
        int position = player.getCurrentPosition();
        activity.soundPosition = position;
        activity.soundSeekBar.setProgress(position);
        // For example, 754000 ms gives 754000 / 60000 = 12 minutes and 754 % 60 = 34 seconds,
        // shown as "12:34".
        activity.soundCurrentTimeText.setText(String.format("%02d:%02d", position / 60000, position / 1000 % 60));
        activity.handler.postDelayed(this, 200);
    }
}

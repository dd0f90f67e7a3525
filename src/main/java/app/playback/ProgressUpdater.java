package app.playback;

import android.media.MediaPlayer;

import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Listening progress tick: keeps playbackPosition and the row's and the central ring's progress
 * (percent of the clip) up to date, and runs again while the clip plays.
 */
public class ProgressUpdater implements Runnable {
    private final int index;

    public ProgressUpdater(int index) {
        this.index = index;
    }

    @Override
    public void run() {
        MediaPlayer mediaPlayer = ListeningTestActivity.mediaPlayer;
        if (mediaPlayer == null || !ListeningTestActivity.playing) {
            return;
        }
        ListeningTestActivity.playbackPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        float progress = duration > 0 ? (float) (ListeningTestActivity.playbackPosition * 100 / duration) : 0;
        ((CircularSeekBar) ListeningTestActivity.progressBars.get(index)).setProgress(progress);
        ListeningTestActivity.circularSeekBar.setProgress(progress);
        ListeningTestActivity.handler.postDelayed(this, 200);
    }
}

package playback;

import android.media.MediaPlayer;

import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * Reading progress tick: keeps playbackPosition and the page's and the central ring's progress
 * (percent of the clip) up to date, and runs again while the clip plays.
 */
public class PlaybackProgressTask implements Runnable {
    private final int page;

    public PlaybackProgressTask(int page) {
        this.page = page;
    }

    @Override
    public void run() {
        MediaPlayer mediaPlayer = ReadingTestActivity.mediaPlayer;
        if (mediaPlayer == null || !ReadingTestActivity.isPlaying) {
            return;
        }
        ReadingTestActivity.playbackPosition = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        float progress = duration > 0 ? (float) (ReadingTestActivity.playbackPosition * 100 / duration) : 0;
        ((CircularSeekBar) ReadingTestActivity.circularSeekBars.get(page)).setProgress(progress);
        ReadingTestActivity.circularSeekBar.setProgress(progress);
        ReadingTestActivity.handler.postDelayed(this, 200);
    }
}

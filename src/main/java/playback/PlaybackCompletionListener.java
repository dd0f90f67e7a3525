package playback;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * End of a reading page's audio: the page's and the central button show play again, the rings go
 * back to 0 and the seek controls slide out.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ReadingTestActivity.isPlaying = false;
        ReadingTestActivity.handler.removeCallbacks(ReadingTestActivity.progressRunnable);
        ((ImageView) ReadingTestActivity.playImages.get(ReadingTestActivity.playingIndex)).setImageResource(R.drawable.ic_play);
        ReadingTestActivity.imgPlayState.setImageResource(R.drawable.ic_play);
        ((CircularSeekBar) ReadingTestActivity.circularSeekBars.get(ReadingTestActivity.playingIndex)).setProgress(0);
        ReadingTestActivity.circularSeekBar.setProgress(0);
        ReadingTestActivity.playbackPosition = 0;
        ReadingTestActivity.hidePlayControls();
    }
}

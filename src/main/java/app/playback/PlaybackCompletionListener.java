package app.playback;

import android.media.MediaPlayer;
import android.widget.ImageView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import me.tankery.lib.circularseekbar.CircularSeekBar;

/**
 * End of a listening row's audio: its row and the central button show play again, the rings go
 * back to 0 and the seek controls slide out.
 */
public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    private final int itemIndex;

    public PlaybackCompletionListener(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        ListeningTestActivity.playing = false;
        ListeningTestActivity.handler.removeCallbacks(ListeningTestActivity.progressRunnable);
        ((ImageView) ListeningTestActivity.playIcons.get(itemIndex)).setImageResource(R.drawable.ic_play);
        ListeningTestActivity.playStateIcon.setImageResource(R.drawable.ic_play);
        ((CircularSeekBar) ListeningTestActivity.progressBars.get(itemIndex)).setProgress(0);
        ListeningTestActivity.circularSeekBar.setProgress(0);
        ListeningTestActivity.playbackPosition = 0;
        ListeningTestActivity.hideControls();
    }
}

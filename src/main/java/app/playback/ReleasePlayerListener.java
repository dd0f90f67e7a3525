package app.playback;

import android.media.MediaPlayer;

/**
 * Frees a one-shot sound player once its sound has played.
 */
public final class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}

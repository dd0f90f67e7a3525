/*
 * Each run creates a fresh MediaPlayer for the raw sound, gives both channels the same volume and
 * starts it. The completion listener releases the player when the sound ends.
 */
package app.playback;

import android.media.MediaPlayer;

import com.selnodex.mehdi.leitner.G;

/**
 * Plays one of the app's raw sounds at the given volume.
 */
public class SoundPlayer implements Runnable {

    public int soundId;
    public float volume;

    public SoundPlayer(int soundId, float volume) {
        this.soundId = soundId;
        this.volume = volume;
    }

    @Override
    public void run() {
        MediaPlayer player = MediaPlayer.create(G.context, soundId);
        // MediaPlayer.create returns null when the sound cannot be prepared; then nothing plays.
        if (player == null)
            return;
        player.setVolume(volume, volume);
        player.setOnCompletionListener(new ReleasePlayerListener());
        player.start();
    }
}

package app.playback;

import android.speech.tts.TextToSpeech;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import settings.AppSettings;

/**
 * Speaks a text at half the chosen pronunciation speed (the "slow" speak buttons). The rate is
 * taken when speak is called, so it is set back right after.
 */
public final class SpeakRunnable implements Runnable {
    public final String text;

    public SpeakRunnable(String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        if (BaseActivity.textToSpeechInitializer == null)
            return;
        TextToSpeech textToSpeech = BaseActivity.textToSpeechInitializer.textToSpeech;
        textToSpeech.setSpeechRate(AppSettings.pronunciationSpeed / 2);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
        textToSpeech.setSpeechRate(AppSettings.pronunciationSpeed);
    }
}

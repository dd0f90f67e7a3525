package handlers;

import android.speech.tts.TextToSpeech;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import settings.AppSettings;

/**
 * Speaks a word or sentence with the page's text-to-speech at the chosen speed.
 */
public final class SpeakTask implements Runnable {
    public final String text;

    public SpeakTask(String text) {
        this.text = text;
    }

    @Override
    public final void run() {
        TextToSpeech textToSpeech = BaseActivity.textToSpeechInitializer.textToSpeech;
        textToSpeech.setSpeechRate(AppSettings.pronunciationSpeed);
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, text);
    }
}

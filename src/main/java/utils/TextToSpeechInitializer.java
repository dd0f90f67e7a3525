package utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import settings.AppSettings;

/**
 * The app's text-to-speech: an engine set to the chosen accent ("EN" British, otherwise
 * American) and speed once it is ready. player is the same engine, stopped when a page stops.
 */
public class TextToSpeechInitializer implements TextToSpeech.OnInitListener {
    public final TextToSpeech textToSpeech;
    public final TextToSpeech player;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public TextToSpeechInitializer(Context context) {
        textToSpeech = new TextToSpeech(context, this);
        player = textToSpeech;
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    textToSpeech.setLanguage("EN".equals(AppSettings.pronunciationLanguage) ? Locale.UK : Locale.US);
                    textToSpeech.setSpeechRate(AppSettings.pronunciationSpeed);
                }
            });
        }
    }
}

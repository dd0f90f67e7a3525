package app.playback;

import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;

import data.Word;

/**
 * Gets the page on screen ready: the clock runs again, skipping is allowed and the word card
 * holds this word.
 */
public class NextWordRunnable implements Runnable {

    public HangmanGameActivity activity;

    public NextWordRunnable(HangmanGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Word word = activity.words.get(activity.currentIndex);
        activity.skipped = false;
        HangmanGameActivity.wordCompleted = false;
        HangmanGameActivity.timerPaused = false;
        activity.wordText.setText(word.getWord());
        activity.persianMeaningText.setText(word.getMeaning());
        activity.meaningWebView.loadDataWithBaseURL(null, word.getEnglishMeaningHtml(), "text/html", "utf-8", null);
    }
}

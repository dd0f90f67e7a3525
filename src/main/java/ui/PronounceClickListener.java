/*
 * Runs one speech-recognition round for a speaking question. A tap checks network and speech
 * availability, calls the record-permission check, animates the microphone and starts listening
 * with this object as listener. Results are matched word by word against the phrase's expected
 * words, and the phrase is redrawn with heard words in green. Continuing is unlocked once none is
 * left unheard; errors only reset the microphone, and the other callbacks do nothing.
 */
package ui;

import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The microphone of a speaking question (types 4 and 5): listens, then turns each word of the
 * phrase that was heard green on the page. Once every word was heard, the answer counts as given.
 */
public class PronounceClickListener implements View.OnClickListener, RecognitionListener {
    private final LearnEnglishTestActivity activity;

    public PronounceClickListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.isNetworkConnected) {
            Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!BaseActivity.isSpeechAvailable) {
            activity.showGoogleAppDialog();
            return;
        }
        activity.checkRecordPermission();
        activity.microphoneButton.setChecked(true);
        activity.microphoneButton.playAnimation();
        activity.speechRecognizer.setRecognitionListener(this);
        activity.speechRecognizer.startListening(activity.speechIntent);
    }

    @Override
    public void onResults(Bundle results) {
        activity.microphoneButton.setChecked(false);
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Without a recognition list or expected words, the page stays as it is.
        if (heard == null || activity.wordSplits == null)
            return;
        // Works on a copy so activity.wordSplits is untouched; remove(Object) drops one occurrence
        // per heard word, so a word appearing twice in the phrase must be heard twice.
        List<String> missing = new ArrayList<>(activity.wordSplits);
        int index = LearnEnglishTestActivity.currentIndex;
        // Every alternative the recognizer returns is checked, not only the top one, so a word
        // heard in any of them counts.
        for (String phrase : heard) {
            for (String word : G.cleanAnswer(G.formatText(phrase.toLowerCase(), false)).split(" "))
                missing.remove(word);
        }
        // heard words turn green
        StringBuilder html = new StringBuilder();
        // A second copy lines duplicates up: for "go go home" with one "go" still missing, the
        // first "go" uses up that entry and stays plain, while the second turns green.
        List<String> left = new ArrayList<>(missing);
        for (String word : activity.wordSplits) {
            if (left.remove(word))
                html.append(word).append(' ');
            else
                html.append("<font color='#2AB54B'>").append(word).append("</font> ");
        }
        TextView phraseText = (TextView) LearnEnglishTestActivity.questionPager.findViewWithTag("txt_pronounce" + index);
        if (phraseText != null)
            phraseText.setText(Html.fromHtml(html.toString().trim()));
        // Only a complete match replays the animation and enables continuing.
        if (missing.isEmpty()) {
            activity.microphoneButton.playAnimation();
            LearnEnglishTestActivity.setContinueButtonState(true);
        }
    }

    @Override
    public void onError(int error) {
        activity.microphoneButton.setChecked(false);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}

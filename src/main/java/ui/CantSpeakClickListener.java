package ui;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import settings.AppSettings;

/**
 * "Can't speak now": turns speaking practice off for this session and skips the speaking
 * question, as the page change does when speaking is off; on the last page the lesson ends.
 */
public class CantSpeakClickListener implements View.OnClickListener {
    private final LearnEnglishTestActivity activity;

    public CantSpeakClickListener(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppSettings.pronunciationTestsEnabled = false;
        LearnEnglishCategoriesActivity.pronunciationEnabled = false;
        if (!activity.isLastQuestion)
            activity.submitAnswer(true);
        else
            activity.completeLesson();
    }
}

package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import m1.o_2;
import m1.s_2;

/**
 * ScoresErrorListener - Handles leaderboard scores error.
 * Shows error dialog when fetching high-scores fails.
 */
public final class ScoresErrorListener implements o_2.a_2 {

    public final HighScoresActivity activity;

    public ScoresErrorListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(s_2 error) {
        // Always hides the progress bar first. The dialog text is resolved from
        // BaseActivity.currentActivity, not from this listener's activity.
        activity.progressBar.setVisibility(View.INVISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
    }

}

/*
 * Handles a failed score request: hides the activity's progress bar and shows a generic error
 * dialog, with strings taken from BaseActivity.currentActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * ScoresErrorListener - Handles leaderboard scores error.
 * Shows error dialog when fetching high-scores fails.
 */
public final class ScoresErrorListener implements Response.ErrorListener {

    public final HighScoresActivity activity;

    public ScoresErrorListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        activity.progressBar.setVisibility(View.INVISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_login_failed_title), BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
    }

}

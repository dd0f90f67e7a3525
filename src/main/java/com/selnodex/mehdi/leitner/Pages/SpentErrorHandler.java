/*
 * When the spent-token list request fails, this hides TokenSpentDetailsActivity's progress bar and
 * list, shows its retry layout and raises the shared error dialog with localized texts. It acts on
 * the views of the activity given to its constructor.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.EnglishResult.R;

/**
 * The list request got no answer: the retry layout replaces the list and the error dialog shows.
 */
public final class SpentErrorHandler implements Response.ErrorListener {
    public final TokenSpentDetailsActivity activity;

    public SpentErrorHandler(TokenSpentDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Hiding both the spinner and the list leaves the retry layout as the only visible
        // content.
        activity.progressBar.setVisibility(View.GONE);
        activity.recyclerView.setVisibility(View.GONE);
        activity.tryAgainLayout.setVisibility(View.VISIBLE);
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title),
                BaseActivity.getLocalizedString(activity, R.string.dialog_something_went_wrong_desc));
    }
}

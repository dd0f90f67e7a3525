/*
 * Handles a failed profile task request: the request's "task" parameter decides which progress
 * indicator is taken away, then the generic failure dialog is shown with localized title and text.
 * Only "updateUserName" hides the name progress; every other task hides the token-spending
 * progress.
 */
package playback;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;

/**
 * A profile task that got no answer: hides that task's progress and shows the error dialog.
 */
public final class ProfileErrorListener implements Response.ErrorListener {
    public final ProfileActivity activity;
    public final HashMap params;

    public ProfileErrorListener(ProfileActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Calling equals on the constant means a map without "task" yields null here and falls to
        // the else branch instead of throwing.
        if ("updateUserName".equals(params.get("task"))) {
            activity.changeUserNameProgress.setVisibility(View.INVISIBLE);
        } else {
            activity.spendTokensProgress.setVisibility(View.GONE);
        }
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title),
                BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
    }
}

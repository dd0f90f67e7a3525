package handlers;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;

/**
 * A failed PostRequest: the backup shows its failure dialog, a score shows the resend button.
 */
public final class PostErrorListener implements Response.ErrorListener {
    public final HashMap params;

    public PostErrorListener(HashMap params) {
        this.params = params;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        if ("backupUserWords".equals(params.get("task"))) {
            BaseActivity.progressBackup.setVisibility(View.GONE);
            BaseActivity.progressLogOut.setVisibility(View.GONE);
            BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title),
                    BaseActivity.getLocalizedString(G.context, R.string.toast_backup_unsuccessful));
        } else if ("submitGameScore".equals(params.get("task"))) {
            BaseActivity.progressResendScore.setVisibility(View.GONE);
            BaseActivity.showHighScoreText(BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), true);
        }
    }
}

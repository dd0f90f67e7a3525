/*
 * Handles the verification reply. The progress dialog closes first, then the body is parsed as
 * JSON. Status 200 passes the whole object to handleLoginResponse. Any other status shows an error
 * dialog with the server's message, localized for the current language. A body that is not JSON
 * gives a generic toast.
 */
package app.playback;

import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import settings.AppSettings;

/** The verification reply: an accepted code signs the user in; otherwise the server's message shows. */
public class VerificationSuccessListener implements Response.Listener<String> {

    public final SubmitVerificationCodeActivity activity;
    public final HashMap params;

    public VerificationSuccessListener(SubmitVerificationCodeActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResponse(String response) {
        // The dialog is dismissed before parsing, so every outcome, a parse failure included, ends
        // without the progress dialog.
        activity.progressDialog.dismiss();
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") == 200) {
                activity.handleLoginResponse(json);
            } else {
                // optString gives an empty string when the reply has no message, so the dialog
                // still opens.
                BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity, R.string.dialog_login_failed_title),
                        G.localize(json.optString("message"), AppSettings.language));
            }
        } catch (JSONException e) {
            Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        }
    }
}

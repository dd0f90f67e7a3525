/*
 * The error side of the login screen's requests. On any Volley failure it closes the progress
 * dialog and shows a localized generic error toast, without showing the error itself.
 */
package callbacks;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;

/** A failed login request: the progress closes and a toast tells the user. */
public class LoginErrorListener implements Response.ErrorListener {

    public final LoginActivity activity;

    public LoginErrorListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.progressDialog.dismiss();
        Toast.makeText(activity, BaseActivity.getLocalizedString(activity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}

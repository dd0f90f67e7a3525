/*
 * On the rename dialog's confirm button, posts the typed user name with the task updateUserName,
 * sending the stored login token, and shows a progress bar until a reply or an error arrives. A
 * JSON reply with status 200 stores the returned name in pendingUserName and puts it in the
 * welcome text. Status 403 toasts that the name already exists. Any other status, a body that is
 * not JSON, or a network error goes to showError's dialog.
 */
package app.playback;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the new user name to the server; the welcome text shows it once the server accepts it,
 * a name another user has gives a toast.
 */
public class UserNameConfirmListener implements DialogInterface.OnClickListener {

    public ChooseGamesActivity activity;
    public EditText input;

    public UserNameConfirmListener(ChooseGamesActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The map is final so that the anonymous request's getParams can return it when Volley
        // builds the body.
        final HashMap<String, String> params = new HashMap<>();
        // The text is taken as typed, with no trimming and no check for an empty name.
        params.put("user_name", input.getText().toString());
        params.put("task", "updateUserName");
        // The bar stays visible until one of the two listeners hides it, and each listener does
        // that first.
        activity.progressBar.setVisibility(View.VISIBLE);
        BaseActivity.addRequest(new StringRequest(Request.Method.POST, G.baseUrl + "/updateUserName", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                activity.progressBar.setVisibility(View.INVISIBLE);
                try {
                    JSONObject json = new JSONObject(response);
                    int status = json.getInt("status");
                    if (status == 200) {
                        // The stored and shown name is the one in the reply, not the typed text.
                        BaseActivity.pendingUserName = json.getString("user_name");
                        activity.welcomeText.setText(BaseActivity.getLocalizedString(G.context, R.string.games_activity_welcome_text) + " " + BaseActivity.pendingUserName);
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_name_changed_successfully), Toast.LENGTH_SHORT).show();
                    } else if (status == 403) {
                        Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, R.string.toast_user_name_already_exists), Toast.LENGTH_SHORT).show();
                    } else {
                        showError();
                    }
                } catch (JSONException e) {
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.progressBar.setVisibility(View.INVISIBLE);
                showError();
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The header carries the token as it is, with no scheme prefix added.
                headers.put("Authorization", BaseActivity.loginToken);
                return headers;
            }
        });
    }

    /**
     * Used by both listeners: it shows the login-failed title with the generic
     * something-went-wrong description.
     */
    public static void showError() {
        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title),
                BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
    }
}

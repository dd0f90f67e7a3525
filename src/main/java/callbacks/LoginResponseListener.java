/*
 * Handles replies to both login requests and tells them apart by the task in the params that were
 * sent. For checkReferrer, status 200 goes on to requestLogin, and anything else reports that the
 * referrer code was not found. For the other request, status 200 or 403 saves the mobile number
 * and opens the code screen, with the operation extra login for 200 and changeMobile for 403. Any
 * other status, or a body that is not JSON, toasts a generic error.
 */
package callbacks;

import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * The login screen's replies: a referrer that checks out goes on to ask for the SMS code; once the
 * code is sent, the code screen opens (a number used on another device moves to this one).
 */
public class LoginResponseListener implements Response.Listener<String> {

    public final LoginActivity activity;
    public final HashMap<String, String> params;

    public LoginResponseListener(LoginActivity activity, HashMap<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResponse(String response) {
        // The dialog is closed first, so every branch below, the parse error included, ends
        // without it.
        activity.progressDialog.dismiss();
        try {
            int status = new JSONObject(response).getInt("status");
            if ("checkReferrer".equals(params.get("task"))) {
                if (status == 200) {
                    activity.requestLogin();
                } else {
                    toast(R.string.error_referrer_code_not_found);
                }
            } else if (status == 200 || status == 403) {
                // The number is saved with a synchronous commit before the code screen starts.
                BaseActivity.prefsEditor.putString("RefMobileNumber", activity.mobileNumber);
                BaseActivity.prefsEditor.commit();
                Intent intent = new Intent(activity, SubmitVerificationCodeActivity.class);
                intent.putExtra("operation", status == 200 ? "login" : "changeMobile");
                activity.startActivity(intent);
            } else {
                toast(R.string.toast_something_went_wrong);
            }
        } catch (JSONException e) {
            toast(R.string.toast_something_went_wrong);
        }
    }

    private void toast(int resId) {
        Toast.makeText(activity, BaseActivity.getLocalizedString(activity, resId), Toast.LENGTH_SHORT).show();
    }
}

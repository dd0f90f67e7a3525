/*
 * Handles the server's string reply to a profile request, either a user name change or a token
 * spend, as picked by the params map given at construction. Each branch first hides its own
 * progress view, then parses the reply as JSON and acts on its "status" code. On 200 it updates
 * static BaseActivity fields and the activity's text views; for the listed error codes it shows a
 * toast or dialog. The name stored by the name branch is reused by the token branch to rebuild the
 * welcome line.
 */
package app.playback;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles Volley responses for profile requests; params "task" selects the branch.
 */
public final class ProfileResponseCallback implements Response.Listener<String> {

    public final ProfileActivity activity;
    /**
     * Raw map; only its "task" entry is read here.
     */
    public final Map params;

    public ProfileResponseCallback(ProfileActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public final void onResponse(String responseText) {
        if (this.params.get("task") == "updateUserName") {
            // Hidden before the body is checked, so the spinner stops even for an empty reply,
            // which then shows no message.
            this.activity.changeUserNameProgress
                    .setVisibility(View.INVISIBLE);
            if (!responseText.equals("")) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    // A missing or non-integer status throws JSONException and lands in the catch
                    // below.
                    int resultCode = jsonObject.getInt("status");
                    if (resultCode == 200) {
                        // Kept statically so the token branch can rebuild the same welcome line
                        // later.
                        BaseActivity.pendingUserName = jsonObject.getString("user_name");
                        this.activity.userNameText
                                .setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.games_activity_welcome_text) + " " + BaseActivity.pendingUserName);
                        Toast.makeText(G.context,
                                BaseActivity.getLocalizedString(G.context,
                                        R.string.toast_user_name_changed_successfully),
                                Toast.LENGTH_SHORT).show();
                    }
                    // This is a separate if, so a 200 reply also passes through the 403 and 404
                    // checks, which it does not match.
                    if (resultCode == 403) {
                        Toast.makeText(G.context,
                                BaseActivity.getLocalizedString(G.context,
                                        R.string.toast_user_name_already_exists),
                                Toast.LENGTH_SHORT).show();

                    } else if (resultCode == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title),
                                BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
                    }
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity, R.string.dialog_login_failed_title),
                            BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
        if (this.params.get("task") == "spendTokens") {
            // GONE here, unlike INVISIBLE in the name branch, also takes the view out of the
            // layout.
            this.activity.spendTokensProgress
                    .setVisibility(View.GONE);
            if (!responseText.equals("")) {
                try {

                    JSONObject jsonObject = new JSONObject(responseText);
                    int resultCode = jsonObject.getInt("status");
                    if (resultCode == 200) {
                        // The balance is reduced locally by the amount the server reports rather
                        // than replaced by a new total.
                        int spentTokens = jsonObject.getInt("spentTokens");
                        // Example: userTokens 10 with spentTokens 3 leaves 7; nothing keeps the
                        // result from going below zero.
                        BaseActivity.userTokens = BaseActivity.userTokens - spentTokens;
                        // Appending "" makes a String; setText(int) would treat the number as a
                        // resource id.
                        this.activity.tokenCountText
                                .setText(BaseActivity.userTokens + "");
                        this.activity.userNameText.
                                setText(BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.games_activity_welcome_text) + " " + BaseActivity.pendingUserName);
                        // Success is reported through showErrorDialog with the spent-tokens
                        // strings.
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_successfully_spent_tokens_title),
                                BaseActivity.getLocalizedString(G.context, R.string.dialog_successfully_spent_tokens_desc));
                    }
                    // For a 200 reply neither 501 nor 404 matches, so nothing more is shown.
                    if (resultCode == 501) {
                        Toast.makeText(G.context,
                                BaseActivity.getLocalizedString(G.context, R.string.toast_user_token_amount_not_valid),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (resultCode == 404) {
                            BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(G.context, R.string.dialog_login_failed_title),
                                    BaseActivity.getLocalizedString(G.context, R.string.dialog_something_went_wrong_desc));
                        }
                    }
                } catch (JSONException e) {
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(this.activity, R.string.dialog_login_failed_title),
                            BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }
}

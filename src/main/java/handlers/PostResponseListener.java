package handlers;

import android.view.View;

import com.android.volley.Response;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands a PostRequest's reply to the page by its task: the backup result, or the score reply
 * ({"status", "message"}) shown in the score dialog.
 */
public final class PostResponseListener implements Response.Listener<String> {
    public final HashMap params;

    public PostResponseListener(HashMap params) {
        this.params = params;
    }

    @Override
    public final void onResponse(String response) {
        if ("backupUserWords".equals(params.get("task"))) {
            BaseActivity.handleBackupResponse(response);
        } else if ("submitGameScore".equals(params.get("task"))) {
            BaseActivity.progressResendScore.setVisibility(View.GONE);
            try {
                JSONObject json = new JSONObject(response);
                BaseActivity.showHighScoreText(json.getString("message"), json.getInt("status") != 200);
            } catch (JSONException e) {
                BaseActivity.showHighScoreText(response, true);
            }
        }
    }
}

/*
 * Parses the app settings reply for LoginActivity, but only for requests tagged
 * "getAllAppSettings". On status 200 it replaces the shared BaseActivity.appState and fills the
 * token counter and the referrer field. A body that is not valid JSON, or that lacks a key, shows
 * the error toast.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import data.RemoteSettings;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class SettingsResponseListener implements Response.Listener<String> {

    public final LoginActivity loginActivity;
    public final String requestTag;

    public SettingsResponseListener(LoginActivity loginActivity, String requestTag) {
        this.loginActivity = loginActivity;
        this.requestTag = requestTag;
    }

    @Override
    public void onResponse(String jsonString) {



        if (requestTag.equals("getAllAppSettings")) {
            LoginActivity activity = loginActivity;
            // An empty body is ignored silently: no toast and no change to the screen.
            if (!jsonString.equals("")) {
                try {
                    JSONObject object = new JSONObject(jsonString);
                    int status = object.getInt("status");
                    // referrerId is read before the status check, so a reply without it throws and
                    // shows the error toast whatever its status.
                    String referrerId = object.getString("referrerId");
                    if (status == 200) {
                        BaseActivity.appState = RemoteSettings.fromJson(object.getJSONObject("appSettings"));
                        // The counter shows the current tokens against the maximum, for example
                        // "3/10".
                        activity.tokenCountText.setText(BaseActivity.appState.tokenCount + "/" + BaseActivity.appState.maxTokenCount);
                        activity.referrerInput.setText(referrerId);
                    }
                } catch (JSONException e) {
                    Toast.makeText(activity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }
}

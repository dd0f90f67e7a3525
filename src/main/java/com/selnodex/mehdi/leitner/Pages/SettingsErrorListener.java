/*
 * Shows a generic "something went wrong" toast when the settings request fails. The toast appears
 * on the login activity, but its text is localized through BaseActivity.currentActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class SettingsErrorListener implements Response.ErrorListener {

    public final LoginActivity loginActivity;

    public SettingsErrorListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        Toast.makeText(loginActivity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();

    }
}

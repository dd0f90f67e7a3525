package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import m1.o_2;
import m1.s_2;

/**
 * Any failure of the settings request ends here with one generic toast; nothing is retried.
 */
public final class SettingsErrorListener implements o_2.a_2 {

    public final LoginActivity loginActivity;

    public SettingsErrorListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void a(s_2 error) {

        Toast.makeText(loginActivity, BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();

    }
}

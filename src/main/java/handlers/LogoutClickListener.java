package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Logs out; Leitner words are backed up first and the logout follows a successful backup.
 */
public final class LogoutClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public LogoutClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (BaseActivity.hasLeitnerWords) {
            BaseActivity.isForLogout = true;
            BaseActivity.progressLogOut.setVisibility(View.VISIBLE);
            activity.backupUserWords();
        } else {
            BaseActivity.logout();
        }
    }
}

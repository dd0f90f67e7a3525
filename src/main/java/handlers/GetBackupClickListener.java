package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Restores the backed-up Leitner words; the entries stay disabled until the reply arrives.
 */
public final class GetBackupClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public GetBackupClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.progressDialog.show();
        BaseActivity.progressGetBackup.setVisibility(View.VISIBLE);
        BaseActivity.linearBackUp.setEnabled(false);
        BaseActivity.linearGetBackUp.setEnabled(false);
        BaseActivity.linearLogout.setEnabled(false);
        activity.sendRequest("getBackup", activity.restoreUrl);
    }
}

package handlers;

import android.content.DialogInterface;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Backs up the Leitner words, from the drawer entry or from a dialog button.
 */
public final class BackupClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public BackupClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.isForLogout = false;
        BaseActivity.progressBackup.setVisibility(View.VISIBLE);
        activity.backupUserWords();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        onClick((View) null);
    }
}

package handlers;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Backs up the Leitner words, then opens the download page of the new version.
 */
public final class UpdateAppClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public UpdateAppClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.backupUserWords();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.appPageUrl)));
    }
}

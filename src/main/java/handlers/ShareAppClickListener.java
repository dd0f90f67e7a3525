/*
 * Shares the app's page link as plain text through the system chooser.
 */
package handlers;

import android.content.Intent;
import android.view.View;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Shares the app's download link through the system chooser.
 */
public final class ShareAppClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, BaseActivity.appPageUrl);
        // Both the chooser's localized title and the start use the activity current at click time,
        // not one held by the listener.
        BaseActivity.currentActivity.startActivity(Intent.createChooser(intent,
                BaseActivity.getLocalizedString(BaseActivity.currentActivity, R.string.app_name)));
    }
}

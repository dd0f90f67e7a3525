/*
 * Click handler that gates the test-choice screen behind a static flag on BaseActivity, and takes
 * the current activity and localized text from BaseActivity and G statics.
 */
package app.playback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseTestActivity;

public final class ChoseTestClickListener implements View.OnClickListener {
    /**
     * Used only to call startActivity; the Intent's own context comes from
     * BaseActivity.currentActivity instead.
     */
    public final BaseActivity activity;

    public ChoseTestClickListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        // Opens ChoseTestActivity only while BaseActivity.isTestUnlocked is true; otherwise a
        // toast is shown and nothing starts.
        if (BaseActivity.isTestUnlocked) {
            // BaseActivity.currentActivity must be non-null when the click arrives, since the
            // Intent is built from it.
            Intent intent = new Intent(BaseActivity.currentActivity, ChoseTestActivity.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(BaseActivity.currentActivity,
                    BaseActivity.getLocalizedString(G.context, R.string.toast_leitner_at_least_4_words_needed),
                    Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Click handler that opens LeitnerBooksActivity when BaseActivity.isLeitnerUnlocked is true and
 * otherwise shows the no-words-in-Leitner toast, using BaseActivity statics for the current
 * activity and localized text.
 */
package app.playback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LeitnerBooksActivity;

public final class LeitnerBooksClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public LeitnerBooksClickListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public final void onClick(View view) {
        // The flag is read at click time, so a change made after this listener was attached still
        // takes effect.
        if (BaseActivity.isLeitnerUnlocked) {
            Intent intent = new Intent(BaseActivity.currentActivity, LeitnerBooksActivity.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(BaseActivity.currentActivity,
                    BaseActivity.getLocalizedString(G.context, R.string.toast_no_words_in_leitner),
                    Toast.LENGTH_SHORT).show();
        }
    }
}

package app.playback;

import android.view.View;

/**
 * Swallows taps on the Leitner review controls bar; the rating buttons have their own handlers.
 */
public final class NoOpClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
    }
}

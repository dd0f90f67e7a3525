package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

/**
 * Leaves the finished game for the high scores.
 */
public final class HighScoresClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        BaseActivity.currentActivity.startActivity(new Intent(G.context, HighScoresActivity.class));
        BaseActivity.currentActivity.finish();
    }
}

package handlers;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

/**
 * Leaves the finished game for the high scores, closing the score dialog so that its dismiss
 * listener ends the submission.
 */
public final class HighScoresClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public HighScoresClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        BaseActivity.currentActivity.startActivity(new Intent(G.context, HighScoresActivity.class));
        BaseActivity.currentActivity.finish();
    }
}

package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * Sends the last score again after a failed submission; selectedGame holds the game's type.
 */
public final class ResendScoreClickListener implements View.OnClickListener {

    @Override
    public final void onClick(View view) {
        BaseActivity.relativeResendScore.setVisibility(View.GONE);
        BaseActivity.submitGameScore(BaseActivity.pendingBookId, BaseActivity.selectedGame, BaseActivity.pendingScore);
    }
}

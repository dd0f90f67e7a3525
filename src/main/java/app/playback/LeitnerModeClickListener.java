package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * "Leitner mode": the chosen game is played with the user's Leitner words.
 */
public class LeitnerModeClickListener implements View.OnClickListener {

    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public LeitnerModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.leitnerWordCount = 1;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}

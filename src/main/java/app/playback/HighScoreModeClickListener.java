package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * "Be the champ": the user picks a book and plays the chosen game for the high scores.
 */
public class HighScoreModeClickListener implements View.OnClickListener {

    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public HighScoreModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.leitnerWordCount = 2;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}

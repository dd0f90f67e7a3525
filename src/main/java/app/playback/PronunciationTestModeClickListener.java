package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

/**
 * Easy word search: the clues are the Persian meanings. The game mode is asked next.
 */
public class PronunciationTestModeClickListener implements View.OnClickListener {

    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public PronunciationTestModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        WordSearchActivity.difficulty = WordSearchActivity.PERSIAN_TO_ENGLISH;
        dialog.dismiss();
        ChooseGamesActivity.showGameModeDialog(activity);
    }
}

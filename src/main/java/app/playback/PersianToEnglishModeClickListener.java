/*
 * A difficulty button of the word-search setup dialog: a tap stores its difficulty in
 * WordSearchActivity's static field, closes this dialog and opens the game-mode dialog. The
 * protected constructor lets a subclass give another difficulty value and keep the same click
 * path.
 */
package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

/**
 * Easy word search: the clues are the Persian meanings. The game mode is asked next.
 */
public class PersianToEnglishModeClickListener implements View.OnClickListener {

    public ChooseGamesActivity activity;
    public AlertDialog dialog;
    public final int difficulty;

    public PersianToEnglishModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this(activity, dialog, WordSearchActivity.PERSIAN_TO_ENGLISH);
    }

    protected PersianToEnglishModeClickListener(ChooseGamesActivity activity, AlertDialog dialog, int difficulty) {
        this.activity = activity;
        this.dialog = dialog;
        this.difficulty = difficulty;
    }

    @Override
    public void onClick(View view) {
        // The difficulty is set before the mode dialog opens, so it is already in place whichever
        // mode is picked next.
        WordSearchActivity.difficulty = difficulty;
        dialog.dismiss();
        ChooseGamesActivity.showGameModeDialog(activity);
    }
}

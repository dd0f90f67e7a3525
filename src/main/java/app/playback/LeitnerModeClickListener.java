package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import data.Book;

/**
 * "Leitner mode": the chosen game is played with the user's Leitner words.
 */
public class LeitnerModeClickListener implements View.OnClickListener {

    public ChooseGamesActivity activity;
    public AlertDialog dialog;
    // the game mode: 1 Leitner words, 2 champ
    public final int mode;

    public LeitnerModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this(activity, dialog, 1);
    }

    protected LeitnerModeClickListener(ChooseGamesActivity activity, AlertDialog dialog, int mode) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.gameMode = mode;
        // the games read shelf 0 as a Learn-English lesson; these games are on the games shelf
        BaseActivity.selectedBookId = Book.gamesBookId;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}

package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

import data.Book;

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
        // the games read shelf 0 as a Learn-English lesson; these games are on the games shelf
        BaseActivity.selectedBookId = Book.gamesBookId;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}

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

    public LeitnerModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        BaseActivity.leitnerWordCount = 1;
        // the games read shelf 0 as a Learn-English lesson; these games are on the games shelf
        BaseActivity.selectedBookId = Book.gamesBookId;
        dialog.dismiss();
        ChooseGamesActivity.openSelectedGame(activity);
    }
}

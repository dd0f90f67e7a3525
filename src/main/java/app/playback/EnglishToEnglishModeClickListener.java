package app.playback;

import android.app.AlertDialog;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

/**
 * Hard word search: the clues are the English meanings. The game mode is asked next.
 */
public class EnglishToEnglishModeClickListener implements View.OnClickListener {

    public ChooseGamesActivity activity;
    public AlertDialog dialog;

    public EnglishToEnglishModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        WordSearchActivity.difficulty = WordSearchActivity.ENGLISH_TO_ENGLISH;
        dialog.dismiss();
        ChooseGamesActivity.showGameModeDialog(activity);
    }
}

package app.playback;

import android.app.AlertDialog;

import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * "Be the champ": the user picks a book and plays the chosen game for the high scores.
 */
public class HighScoreModeClickListener extends LeitnerModeClickListener {

    public HighScoreModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        super(activity, dialog, 2);
    }
}

package app.playback;

import android.app.AlertDialog;

import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

/**
 * Hard word search: the clues are the English meanings. The game mode is asked next.
 */
public class EnglishToEnglishModeClickListener extends PersianToEnglishModeClickListener {

    public EnglishToEnglishModeClickListener(ChooseGamesActivity activity, AlertDialog dialog) {
        super(activity, dialog, WordSearchActivity.ENGLISH_TO_ENGLISH);
    }
}

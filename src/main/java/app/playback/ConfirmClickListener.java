package app.playback;

import android.content.DialogInterface;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

/**
 * Confirm button of the "can not use Leitner" dialog: opens the packages, where the word's book
 * can be bought.
 */
public class ConfirmClickListener implements DialogInterface.OnClickListener {
    private final WordReviewActivity activity;

    public ConfirmClickListener(WordReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(activity, BuyPackagesActivity.class));
    }
}

package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;

/**
 * Opens the games page.
 */
public final class GamesClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public GamesClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, ChooseGamesActivity.class));
    }
}

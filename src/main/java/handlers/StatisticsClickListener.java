package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;

/**
 * Opens the statistics book list with every book (game level 4: no game is being chosen).
 */
public final class StatisticsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public StatisticsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.selectedGame = 4;
        activity.startActivity(new Intent(activity, StatisticBooksActivity.class));
    }
}

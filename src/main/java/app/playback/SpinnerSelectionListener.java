package app.playback;

import android.view.View;
import android.widget.AdapterView;

import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

/**
 * A book picked in the high scores: each page shows that book's lists, and the user's own score
 * follows.
 */
public class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    public HighScoresActivity activity;

    public SpinnerSelectionListener(HighScoresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.bookId = activity.books.get(position).id;
        for (int i = 0; i < HighScoresActivity.pageList.size(); i++) {
            // the same keys as updateScoreText: "2" for all books, "-7" total of book 7, "2-7"
            String key;
            if (activity.bookId.equals("0"))
                key = i + "";
            else if (i == 0)
                key = "-" + activity.bookId;
            else
                key = i + "-" + activity.bookId;
            HighScoresActivity.pageList.get(i).setScores(activity.scoresByKey.get(key));
        }
        activity.updateScoreText();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

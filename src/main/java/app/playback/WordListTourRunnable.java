package app.playback;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import i9.j_2;
import i9.n;
import i9.p_2;

/**
 * Builds a showcase sequence over the word list: in each row, every status view that is currently
 * visible (unread, finished, in Leitner) adds one step, and the sequence starts at the end.
 */
public final class WordListTourRunnable implements Runnable {
    public final WordListActivity activity;

    public WordListTourRunnable(WordListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        p_2 config = new p_2();
        config.a = 100L;

        j_2 wordListWordStatusShowcaseSequence =
                new j_2(this.activity.activity);
        // getChildCount() counts attached child views; indices for which F(i, false) returns null
        // are skipped.
        for (int i = 0; i < activity.wordList.getChildCount(); i++) {
            if (activity.wordList.F(i, false) != null) {
                View wordCardView = activity.wordList.F(i, false).a;
                TextView txtUnReadStatus = wordCardView.findViewById(R.id.txt_notRead);
                if (txtUnReadStatus.getVisibility() == View.VISIBLE) {
                    n.a_2 wordStatusShowcase = new n.a_2(activity.activity);
                    wordStatusShowcase.d(txtUnReadStatus);
                    wordStatusShowcase.c(R.string.tour_word_list_word_status_unread);
                    wordStatusShowcase.b = 0;
                    // These keys are the same for every row of a kind, so all unread rows share
                    // "wordUnReadShowCase".
                    wordStatusShowcase.e("wordUnReadShowCase");
                    n.c(wordStatusShowcase.c, BaseActivity.maxWordsPerGame);
                    wordStatusShowcase.b();
                    n.a(wordStatusShowcase.c);
                    // requestCall, cancelCall and retryCall end up holding only the last step of
                    // their kind; the sequence keeps every step.
                    activity.requestCall = wordStatusShowcase.a();
                    wordListWordStatusShowcaseSequence.a(activity.requestCall);
                }
                TextView txtFinishedStatus = wordCardView.findViewById(R.id.txt_finished);
                if (txtFinishedStatus.getVisibility() == View.VISIBLE) {
                    n.a_2 wordStatusShowcase = new n.a_2(activity.activity);
                    wordStatusShowcase.d(txtFinishedStatus);
                    wordStatusShowcase.c(R.string.tour_word_list_word_status_finished);
                    wordStatusShowcase.e("wordFinishedShowCase");
                    wordStatusShowcase.b = 0;
                    n.a(wordStatusShowcase.c);
                    n.c(wordStatusShowcase.c, BaseActivity.maxWordsPerGame);
                    wordStatusShowcase.b();
                    activity.cancelCall = wordStatusShowcase.a();
                    wordListWordStatusShowcaseSequence.a(activity.cancelCall);
                }
                RelativeLayout leitnerLevelLayout = wordCardView.findViewById(R.id.relative_leitnerLevel);
                if (leitnerLevelLayout.getVisibility() == View.VISIBLE) {
                    n.a_2 wordStatusShowcase = new n.a_2(activity.activity);
                    wordStatusShowcase.d(leitnerLevelLayout);
                    wordStatusShowcase.c(R.string.tour_word_list_word_status_in_leitner);
                    wordStatusShowcase.b = 0;
                    n.a(wordStatusShowcase.c);
                    wordStatusShowcase.e("wordInLeitnerShowcase");
                    n.c(wordStatusShowcase.c, BaseActivity.maxWordsPerGame);
                    wordStatusShowcase.b();
                    activity.retryCall = wordStatusShowcase.a();
                    wordListWordStatusShowcaseSequence.a(activity.retryCall);
                }
            }

        }
        // config is attached only after all steps are added, right before c() is called.
        wordListWordStatusShowcaseSequence.e = config;
        wordListWordStatusShowcaseSequence.c();
    }
}

/*
 * Builds and starts a guided tour over the word list. For each word card bound in the
 * RecyclerView, it adds a circular MaterialShowcaseView step for every status marker that is
 * visible: unread, finished or Leitner level. The built steps are also stored on the
 * WordListActivity, and the shared ShowcaseConfig is applied to the sequence just before it
 * starts. It must run after the list has bound its cards, since positions with no view holder add
 * nothing.
 */
package app.playback;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

public final class WordListTourRunnable implements Runnable {
    /**
     * Its activity field supplies the Context for the sequence and for each step builder.
     */
    public final WordListActivity activity;

    public WordListTourRunnable(WordListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ShowcaseConfig config = new ShowcaseConfig();
        // Each step is delayed by 100 ms.
        config.setDelay(100L);

        // One sequence collects steps from every checked card, in card order and, within a card,
        // unread, finished, then Leitner level.
        MaterialShowcaseSequence wordListWordStatusShowcaseSequence =
                new MaterialShowcaseSequence(this.activity.activity);
        // getChildCount() counts attached child views; indices with no view holder
        // are skipped.
        for (int i = 0; i < activity.wordList.getChildCount(); i++) {
            // Looked up twice; a null holder, for a position with no bound view, skips the card.
            if (activity.wordList.findViewHolderForLayoutPosition(i) != null) {
                View wordCardView = activity.wordList.findViewHolderForLayoutPosition(i).itemView;
                // Each card layout must contain txt_notRead, txt_finished and
                // relative_leitnerLevel, or getVisibility below throws on null.
                TextView txtUnReadStatus = wordCardView.findViewById(R.id.txt_notRead);
                // Only status views visible at run time become steps, so one card can add zero to
                // three.
                if (txtUnReadStatus.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder wordStatusShowcase = new MaterialShowcaseView.Builder(activity.activity);
                    wordStatusShowcase.setTarget(txtUnReadStatus);
                    wordStatusShowcase.setContentText(R.string.tour_word_list_word_status_unread);
                    wordStatusShowcase.withCircleShape();
                    // All unread steps share this one single-use id.
                    wordStatusShowcase.singleUse("wordUnReadShowCase");
                    wordStatusShowcase.setShapePadding(BaseActivity.tourShapePadding);
                    wordStatusShowcase.setDismissOnTouch(true);
                    wordStatusShowcase.renderOverNavigationBar();
                    // unreadShowcase, finishedShowcase and inLeitnerShowcase end up holding only the last step of
                    // their kind; the sequence keeps every step.
                    activity.unreadShowcase = wordStatusShowcase.build();
                    wordListWordStatusShowcaseSequence.addSequenceItem(activity.unreadShowcase);
                }
                TextView txtFinishedStatus = wordCardView.findViewById(R.id.txt_finished);
                if (txtFinishedStatus.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder wordStatusShowcase = new MaterialShowcaseView.Builder(activity.activity);
                    wordStatusShowcase.setTarget(txtFinishedStatus);
                    wordStatusShowcase.setContentText(R.string.tour_word_list_word_status_finished);
                    // Same shape, padding and touch dismissal as the unread step, under the id
                    // "wordFinishedShowCase".
                    wordStatusShowcase.singleUse("wordFinishedShowCase");
                    wordStatusShowcase.withCircleShape();
                    wordStatusShowcase.renderOverNavigationBar();
                    wordStatusShowcase.setShapePadding(BaseActivity.tourShapePadding);
                    wordStatusShowcase.setDismissOnTouch(true);
                    activity.finishedShowcase = wordStatusShowcase.build();
                    wordListWordStatusShowcaseSequence.addSequenceItem(activity.finishedShowcase);
                }
                RelativeLayout leitnerLevelLayout = wordCardView.findViewById(R.id.relative_leitnerLevel);
                if (leitnerLevelLayout.getVisibility() == View.VISIBLE) {
                    MaterialShowcaseView.Builder wordStatusShowcase = new MaterialShowcaseView.Builder(activity.activity);
                    wordStatusShowcase.setTarget(leitnerLevelLayout);
                    wordStatusShowcase.setContentText(R.string.tour_word_list_word_status_in_leitner);
                    wordStatusShowcase.withCircleShape();
                    wordStatusShowcase.renderOverNavigationBar();
                    // Same setup again, under the id "wordInLeitnerShowcase".
                    wordStatusShowcase.singleUse("wordInLeitnerShowcase");
                    wordStatusShowcase.setShapePadding(BaseActivity.tourShapePadding);
                    wordStatusShowcase.setDismissOnTouch(true);
                    activity.inLeitnerShowcase = wordStatusShowcase.build();
                    wordListWordStatusShowcaseSequence.addSequenceItem(activity.inLeitnerShowcase);
                }
            }

        }
        // config is attached only after all steps are added, right before start() is called.
        wordListWordStatusShowcaseSequence.setConfig(config);
        // Starts showing steps in the order they were added.
        wordListWordStatusShowcaseSequence.start();
    }
}

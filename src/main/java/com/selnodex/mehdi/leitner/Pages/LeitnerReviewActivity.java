/*
 * Runs a review session over word cards shown in a ViewPager, loaded either for one category or as
 * the words that are due. Each of the four rating handlers writes a new level and next review time
 * for the shown card to Realm, counts the rating, rebuilds the pie chart lists and posts a delayed
 * page change. The page listener keeps currentCard, the progress bar and the level labels in step
 * with the pager, so the handlers always act on the visible card. The pendingAdvance and finishing
 * flags block new ratings while a delayed task waits. Rating the last card, or closing or going
 * back after any rating, leads to PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.utils.ColorTemplate;

import data.Word;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import io.realm.Realm;

import java.util.ArrayList;

import com.github.mikephil.charting.data.PieEntry;

import adapters.CardPagerAdapter;

import app.playback.CancelClickListener;
import app.playback.NoOpClickListener;

public class LeitnerReviewActivity extends BaseActivity {

    public LinearLayout controlsLayout;
    public Button hardButton, learnedButton, tryAgainButton;
    public TextView easyLabel;
    public TextView nextLevelText, currentLevelText;
    public TextView completedWordsText;
    public MaterialShowcaseView easyTour, hardTour, controlsTour, learnedTour, tryAgainTour;
    public Handler handler;
    /**
     * Delay used for both the page change and the chart screen; onBackPressed sets it to zero,
     * which also applies to any later delayed task.
     */
    public int delayMillis = 800;
    /**
     * Set by scheduleNextCard and cleared in its delayed task; while true, every rating handler
     * ignores taps and close does not open the chart.
     */
    public boolean pendingAdvance = false;
    /**
     * Rating tallies for this session; updateResultCounts turns the non-zero ones into chart
     * slices, and any non-zero tally makes close and back show the chart instead of just
     * finishing.
     */
    public int hardCount = 0;
    public int easyCount = 0;
    public int tryAgainCount = 0;
    public int learnedCount = 0;

    public int lastCardId;
    /**
     * Set by finishAndShowChart so no card can be rated once the chart screen is on its way.
     */
    public boolean finishing = false;
    public ViewPager viewPager;
    public CardPagerAdapter cardAdapter;
    /**
     * Holds Word objects, but the list is raw, so each read casts to Word.
     */
    public ArrayList cards = new ArrayList<Word>();
    /**
     * Card now on screen, replaced by onPageSelected; every rating handler edits this object.
     */
    public Word currentCard;
    public ProgressBar progressBar;

    /**
     * Opened in onCreate and closed in onDestroy; the rating transactions and the card adapter use
     * it.
     */
    public Realm realm;

    @Override
    public final void onSetupHook() {
        Intent intent = getIntent();
        if (intent.hasExtra("parentCategoryId")) {
            String parentId = intent.getStringExtra("parentCategoryId");
            cards = new ArrayList<>(WordQueries.getWordsByCategory(Realm.getDefaultInstance(), parentId));
        } else {
            cards = new ArrayList<>(WordQueries.getDueWords());
        }
        // Reads the first card, so the loaded list must hold at least one word.
        currentCard = (Word) cards.get(0);

        // The first card is spoken here because the page listener reacts only to later page
        // changes.
        if (AppSettings.autoPronounce) {
            speakDelayed(currentCard.getWord());
        }
        // Stores the last card's id; the rating handlers compare it with the id of
        // the card just rated.
        lastCardId = ((Word) cards.get(cards.size()-1)).getId();
    }

    public void close(View view) {
        // With no ratings there is nothing to chart, so the screen just finishes; with ratings, a
        // waiting page change keeps the chart from opening.
        if (easyCount > 0 || hardCount > 0 || tryAgainCount > 0 || learnedCount > 0) {
            if (!pendingAdvance) {
                finishAndShowChart();
            }
        } else {
            finish();
        }
    }

    /**
     * The page index is captured now, so the pager moves to the page after the one that was rated.
     * The move happens after delayMillis, which defaults to 800 ms. pendingAdvance is cleared only
     * inside the delayed task, and only when textToSpeechInitializer is non-null.
     */
    public final void scheduleNextCard() {
        pendingAdvance = true;
        int currentPage =  viewPager.getCurrentItem();
        // The rating handlers have already stored the new level on currentCard, so this shows the
        // level the card moved to, for example 6 after rating a level-5 card easy.
        fadeOutView(nextLevelText, String.valueOf(currentCard.getLevel()), 100);
        // One handler holds every delayed task, so onDestroy cancels them all.
        if (handler == null) handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            if (textToSpeechInitializer != null) {
                viewPager.setCurrentItem(currentPage + 1, true);
                pendingAdvance = false;
            }
            }
        }, delayMillis);
    }

    /**
     * finishing is set first, so all four rating handlers ignore taps during the delay. The chart
     * activity is opened and this screen finished only when the delayed task finds
     * textToSpeechInitializer non-null.
     */
    public final void finishAndShowChart()
    {
        finishing = true;

        // Sets the inherited chart text fields, an empty label and the localized review caption,
        // before the delayed task opens the chart.
        chartLabel = "";

        chartCaption = getLocalizedString(G.context, R.string.activity_chart_pie_chart_word_review_text);

        if (handler == null) handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (textToSpeechInitializer != null) {
                    finishing = false;

                    Intent intent = new Intent(LeitnerReviewActivity.this, PieChartActivity.class);
                    startActivity(intent);

                    // Finishing after the start removes this screen from the back stack, so
                    // leaving the chart does not return to the review.
                    finish();
                }

            }
        }, delayMillis);
    }

    /**
     * Rebuilds two lists that are read together. A slice label and count in chartEntries sits at
     * the same index as its color in chartColors. Zero counts are skipped, so with no ratings
     * both lists end up empty.
     */
    public final void updateResultCounts()
    {
        // Both lists are inherited and reused, so they are cleared before each rebuild. For
        // example easy 3 and learned 1 give two entries, 3 easy then 1 learned, with the first and
        // fourth colors.
        chartEntries.clear();
        chartColors.clear();

        if (easyCount > 0) {
            String text = getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_easy);
            chartEntries.add(new PieEntry(easyCount, text));
            chartColors.add(ColorTemplate.rgb("#C452F3"));
        }

        if (hardCount > 0) {
            String text = getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_hard);
            chartEntries.add(new PieEntry(hardCount, text));
            chartColors.add(ColorTemplate.rgb("#ff8400"));
        }

        if (tryAgainCount > 0) {
            String text = getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_try_again);
            chartEntries.add(new PieEntry(tryAgainCount, text));
            chartColors.add(ColorTemplate.rgb("#FE2493"));
        }

        if (learnedCount > 0) {
            String text = getLocalizedString(G.context, R.string.activity_chart_pie_chart_label_learned);
            chartEntries.add(new PieEntry(learnedCount, text));
            chartColors.add(ColorTemplate.rgb("#2af598"));
        }
    }

    public final void updateEasyText()
    {
        // Mirrors promotedLevel without its cap of 8: levels 0 and 1 map to index 2, and level 3
        // maps to index 4.
        int currentLevel = currentCard.getLevel();

        if (currentLevel >= 2) {
            currentLevel++;
        } else {
            currentLevel = 2;
        }

        int[] levels = WordQueries.levelDays;

        int firstNumberOfDays = levels[currentLevel];

        // For levels above 1 this reads index level plus one, the same index as above, so both
        // branches show levelDays at the promoted index; level 3 shows levelDays[4]. A level-8
        // card reads index 9, so levelDays needs an entry there.
        int secondNumberOfDays = firstNumberOfDays;
        if (currentCard.getLevel() > 1) {
            secondNumberOfDays = levels[currentCard.getLevel() + 1];
        }

        String easyTextString = getLocalizedString(this, R.string.activity_leitner_easy_text);
        String daysTextString = getLocalizedString(this, R.string.activity_leitner_days_text);

        // The label reads as the easy text, the day count, then the days word.
        easyLabel.setText(easyTextString + " " + secondNumberOfDays + " " + daysTextString);
    }

    /**
     * Promotion rule: levels 0 and 1 jump to 2, higher levels go up by one, and the result is
     * capped at 8. For example 1 becomes 2, 5 becomes 6, and 8 stays 8.
     */
    public static int promotedLevel(int currentLevel) {
        if (currentLevel >= 2) {
            currentLevel++;
        } else {
            currentLevel = 2;
        }

        return Math.min(currentLevel, 8);
    }

    /**
     * The card goes up by the promotion rule; the next review time is read from levelDelays using
     * the new level.
     */
    public void onEasyClicked(View view) {
        if (!finishing && !pendingAdvance) {
            // The new level is worked out before the transaction opens, so only the writes sit
            // inside it.
            int newLevel = promotedLevel(currentCard.getLevel());

            realm.beginTransaction();
            // The stored card itself gets the new level and review time, so its other columns
            // stay and currentCard.getLevel returns the new level.
            Word card = currentCard;
            card.level = newLevel;
            // The review time is the levelDelays entry at the new level, so a level-5 card gets
            // the delay of level 6.
            card.nextReviewTime = WordQueries.levelDelays.get(newLevel);
            realm.copyToRealmOrUpdate(card);
            realm.commitTransaction();
            easyCount++;
            updateResultCounts();

            // Keeps the shared id-to-level map in step with the stored card.
            WordQueries.wordLevels.put(card.id, card.level);
            updateResultCounts();
            // Inherited flag marking that word data changed during this screen.
            isWordDataChanged = true;

            // lastCardId holds the id of the last card, so this branch runs only when rating
            // the final card.
            if (card.id == lastCardId) {
                fadeOutView(nextLevelText, String.valueOf(card.level), 100);
                // On the last card close opens the chart and sets finishing; scheduleNextCard
                // below still runs, because close leaves pendingAdvance false.
                close(view);
            }

            // Taps while a page change is waiting are ignored above, so each card is rated once.
            if (!pendingAdvance) {
                scheduleNextCard();
            }
        }
    }

    public void onHardClicked(View view) {
        if (!finishing && !pendingAdvance) {
            // The id is read up front and compared with lastCardId after the write.
            int currentId = currentCard.getId();
            realm.beginTransaction();
            Word card = currentCard;
            // A hard rating drops the card to level 1 whatever its level, with the review delay
            // stored for level 1.
            card.level = 1;
            card.nextReviewTime = WordQueries.levelDelays.get(1);
            // Unlike the easy handler, the map is updated before the commit; it is a separate map,
            // so the stored row is not affected by the order.
            WordQueries.wordLevels.put(card.id, card.level);
            realm.copyToRealmOrUpdate(card);
            realm.commitTransaction();
            hardCount++;
            updateResultCounts();
            isWordDataChanged = true;
            if (currentId == lastCardId) {
                fadeOutView(nextLevelText, String.valueOf(card.level), 100);
                close(view);
            }
            if (!pendingAdvance) {
                scheduleNextCard();
            }
        }
    }

    public void onLearnedClicked(View view) {
        if (!finishing && !pendingAdvance) {
            int currentId = currentCard.getId();
            realm.beginTransaction();
            Word card = currentCard;
            // Learned puts the card at level 8, the highest level promotedLevel can give.
            card.level = 8;
            card.nextReviewTime = 999999999999999L;
            WordQueries.wordLevels.put(card.id, card.level);
            realm.copyToRealmOrUpdate(card);
            realm.commitTransaction();
            learnedCount++;
            updateResultCounts();
            isWordDataChanged = true;
            if (currentId == lastCardId) {
                fadeOutView(nextLevelText, String.valueOf(card.level), 100);
                close(view);
            }
            if (!pendingAdvance) {
                scheduleNextCard();
            }
        }
    }

    public void onTryAgainClicked(View view) {
        if (!finishing && !pendingAdvance) {
            int currentId = currentCard.getId();
            realm.beginTransaction();
            Word card = currentCard;
            // Try again resets the card to level 0 with a review time of 0.
            card.level = 0;
            card.nextReviewTime = 0L;
            WordQueries.wordLevels.put(card.id, card.level);
            realm.copyToRealmOrUpdate(card);
            realm.commitTransaction();
            tryAgainCount++;
            updateResultCounts();
            isWordDataChanged = true;
            if (currentId == lastCardId) {
                fadeOutView(nextLevelText, String.valueOf(card.level), 100);
                close(view);
            }
            if (!pendingAdvance) {
                scheduleNextCard();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        if (easyCount > 0 || hardCount > 0 || tryAgainCount > 0 || learnedCount > 0) {
            // Zeroing the delay posts the chart task without waiting; super.onBackPressed below
            // runs in every case, with or without ratings.
            delayMillis = 0;
            finishAndShowChart();
        }

        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_leitner_review);

        // Opened before the adapter is built, since the adapter receives it.
        realm = Realm.getDefaultInstance();

        // All tallies are still zero here, so this only empties the shared chart lists left from
        // an earlier session.
        updateResultCounts();

        linearToolbar.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
        // Reads cards, so the list must already be loaded by onSetupHook; the first card counts as
        // shown, giving "1/10" for ten cards.
        progressBar.setMax(cards.size());
        progressBar.setProgress(1);
        completedWordsText = (TextView)findViewById(R.id.txt_completedWords);
        String completedWordsString = "1/" + cards.size();
        completedWordsText.setText(completedWordsString);


        nextLevelText = (TextView) findViewById(R.id.txt_leitnerLevelNext);
        currentLevelText = (TextView) findViewById(R.id.txt_leitnerLevelCurrent);

        // The adapter gets the same list the page listener indexes, so a page position is also a
        // position in cards.
        cardAdapter = new CardPagerAdapter(cards, this, realm);

        viewPager = (ViewPager) findViewById(R.id.viewPager_card);
        viewPager.setAdapter(cardAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        int padding = 0;
        viewPager.setPadding(padding, padding, padding, padding);

        // Start a fake drag on the pager
        viewPager.beginFakeDrag();

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The position indexes cards directly; position 4 of 10 sets progress 5 and the
                // text "5/10".
                currentCard = (Word) cards.get(position);
                progressBar.setProgress(position + 1);
                completedWordsText.setText((position+1) + "/" + cards.size());
                fadeOutView(currentLevelText, String.valueOf(currentCard.getLevel()), 100);
                // Clears the next-level label that scheduleNextCard filled for the card just
                // rated.
                fadeOutView(nextLevelText, "", 100);

                if (AppSettings.autoPronounce) {
                    speakDelayed(currentCard.getWord());
                }

                // Recomputes the easy label from the new card's level.
                updateEasyText();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };


        viewPager.setOnPageChangeListener(pageChangeListener);

        easyLabel = (TextView)findViewById(R.id.btn_leitnerEasy);

        // easyLabel is looked up just before, since updateEasyText writes to it.
        updateEasyText();

        controlsLayout = (LinearLayout) findViewById(R.id.linear_controls);
        controlsLayout.setVisibility(View.VISIBLE);
        controlsLayout.setOnClickListener(new NoOpClickListener());

        fadeOutView(currentLevelText, String.valueOf(currentCard.getLevel()), 100);
        fadeOutView(nextLevelText, "", 100);

        int backgroundColor = Color.parseColor("#dd335075");
        int textColor = Color.parseColor("#ffffff");
        int titleColor = Color.parseColor("#ffffff");

        // The id lets the library remember this sequence so it is shown only once.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "leitner_review");

        MaterialShowcaseView.Builder controlsTourBuilder = new MaterialShowcaseView.Builder(this);
        controlsTourBuilder.setTarget(controlsLayout);
        controlsTourBuilder.setGravity(Gravity.CENTER);
        controlsTourBuilder.setContentText(R.string.tour_leitner_review_activity_review_leitner);
        controlsTourBuilder.setShapePadding(tourShapePadding);
        controlsTourBuilder.withoutShape();
        controlsTourBuilder.setDismissOnTouch(true);
        controlsTourBuilder.renderOverNavigationBar();
        // Built first but added last, so the tour order follows the addSequenceItem calls, not the
        // build order.
        controlsTour = controlsTourBuilder.build();

        tryAgainButton = (Button) findViewById(R.id.btn_try_again);
        MaterialShowcaseView.Builder tryAgainBuilder = new MaterialShowcaseView.Builder(this);
        tryAgainBuilder.setTarget(tryAgainButton);
        tryAgainBuilder.setContentText(R.string.tour_leitner_review_activity_try_again);
        tryAgainBuilder.withRectangleShape();
        tryAgainBuilder.setShapePadding(tourShapePadding);
        tryAgainBuilder.setDismissOnTouch(true);
        tryAgainBuilder.renderOverNavigationBar();
        tryAgainTour = tryAgainBuilder.build();

        learnedButton = (Button) findViewById(R.id.btn_learned);
        MaterialShowcaseView.Builder learnedBuilder = new MaterialShowcaseView.Builder(this);
        learnedBuilder.setTarget(learnedButton);
        learnedBuilder.setContentText(R.string.tour_leitner_review_activity_learned);
        learnedBuilder.withRectangleShape();
        learnedBuilder.setShapePadding(tourShapePadding);
        learnedBuilder.setDismissOnTouch(true);
        learnedBuilder.renderOverNavigationBar();
        learnedTour = learnedBuilder.build();

        hardButton = (Button) findViewById(R.id.btn_hard);
        MaterialShowcaseView.Builder hardTourBuilder = new MaterialShowcaseView.Builder(this);
        hardTourBuilder.setTarget(hardButton);
        hardTourBuilder.setContentText(R.string.tour_leitner_review_activity_hard);
        hardTourBuilder.withRectangleShape();
        hardTourBuilder.setShapePadding(tourShapePadding);
        hardTourBuilder.renderOverNavigationBar();
        hardTourBuilder.setDismissOnTouch(true);
        hardTour = hardTourBuilder.build();

        MaterialShowcaseView.Builder easyTourBuilder = new MaterialShowcaseView.Builder(this);
        easyTourBuilder.setTarget(easyLabel);
        easyTourBuilder.setContentText(R.string.tour_leitner_review_activity_easy);
        easyTourBuilder.withRectangleShape();
        easyTourBuilder.setShapePadding(tourShapePadding);
        easyTourBuilder.renderOverNavigationBar();
        easyTourBuilder.setDismissOnTouch(true);
        easyTour = easyTourBuilder.build();

        // Shown in this order: try again, hard, easy, learned, then the whole control row.
        sequence.addSequenceItem(tryAgainTour);
        sequence.addSequenceItem(hardTour);
        sequence.addSequenceItem(easyTour);
        sequence.addSequenceItem(learnedTour);
        sequence.addSequenceItem(controlsTour);
        sequence.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Removes every pending page-change and chart task, so none runs after the screen is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Closes the Realm opened in onCreate.
        realm.close();
    }

    public void showGoogleTranslate(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new TranslateWebViewClient());
        // Uri.encode escapes the word, so spaces and symbols survive inside the query string.
        web.loadUrl("http://translate.google.com/?sl=auto&tl=fa&text=" + Uri.encode(currentCard.getWord()));
        alertDialogBuilder.setView(web);

        alertDialogBuilder
                .setNegativeButton("Close", new CancelClickListener());
        alertDialogBuilder.show();
    }

}

/*
 * Runs the mix-and-match test over the Leitner words. onSetupHook builds and shuffles the word
 * list, and onCreate binds the two columns and shows the first round. showRound slices the next
 * pairsPerRound words into word pills and shuffled meaning pills. onPillClicked keeps one picked
 * pill per column, scores each completed pair and moves to the next round when every pair is
 * cleared. close turns the counts into the shared chart lists for PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import java.util.ArrayList;
import java.util.Collections;

import adapters.ChoicesPagerAdapter;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.utils.ColorTemplate;
import data.Word;
import data.WordQueries;
import settings.AppSettings;

/**
 * Mix and match: rounds of words beside their shuffled meanings (testType 3 Persian, 4 English),
 * AppSettings.mixAndMatchPillsCount pills a round. A word and a meaning tapped one after the
 * other clear as a pair when they belong together and count as wrong when not. After the last
 * round, or on close, the counts go to the result chart.
 */
public class MixAndMatchTestActivity extends BaseActivity {
    /**
     * Round r uses the slice of this list starting at r * pairsPerRound().
     */
    public ArrayList<Word> words = new ArrayList<>();
    /**
     * matched counts pairs cleared in the current round and is reset by showRound; correctCount
     * and wrongCount run over the whole test.
     */
    public int round = 0, matched = 0, correctCount = 0, wrongCount = 0;
    public LinearLayout wordColumn, meaningColumn;
    public TextView completedText;
    /**
     * The pill picked in each column, or null; a pair is judged only once both are set.
     */
    public Button selectedWord, selectedMeaning;

    @Override
    public final void onSetupHook() {
        // Words whose meaning in the current test language is the text "null" are left out.
        words = new ArrayList<>();
        for (Word w : WordQueries.allWords)
            if (!rawMeaning(w).equals("null"))
                words.add(w);
        Collections.shuffle(words);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mix_and_match_test);
        linearToolbar.setVisibility(View.GONE);
        wordColumn = findViewById(R.id.linear_mixWords);
        meaningColumn = findViewById(R.id.linear_mixMeanings);
        completedText = findViewById(R.id.txt_completedWords);
        showRound();
    }

    public final int pairsPerRound() {
        // Two pills make a pair, so 8 pills give 4 pairs a round and 7 give 3; the floor of 1
        // keeps a setting below 2 from producing empty rounds.
        return Math.max(1, AppSettings.mixAndMatchPillsCount / 2);
    }

    /** Lays out the next round's pills, or ends the test when no word is left. */
    public final void showRound() {
        int from = round * pairsPerRound();
        // Once the slice start passes the last word the test closes; for example, 10 words at 4 a
        // round end when round 3 gives from = 12.
        if (from >= words.size()) {
            close(null);
            return;
        }
        ArrayList<Word> roundWords = new ArrayList<>(words.subList(from, Math.min(from + pairsPerRound(), words.size())));
        // The total is the ceiling of words divided by pairs: 10 words at 4 a round first shows
        // "1/3".
        completedText.setText((round + 1) + "/" + ((words.size() + pairsPerRound() - 1) / pairsPerRound()));
        wordColumn.removeAllViews();
        meaningColumn.removeAllViews();
        for (Word w : roundWords)
            addPill(wordColumn, w, w.getWord());
        // Shuffling after the word pills are laid out scrambles only the meaning column, while
        // each pill's tag still ties it to its word.
        Collections.shuffle(roundWords);
        for (Word w : roundWords)
            addPill(meaningColumn, w, ChoicesPagerAdapter.plain(rawMeaning(w)));
        matched = 0;
    }

    public final void addPill(LinearLayout column, Word word, String text) {
        Button pill = new Button(this);
        pill.setText(text);
        pill.setAllCaps(false);
        pill.setTag(word);
        pill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPillClicked((Button) view);
            }
        });
        column.addView(pill);
    }

    public final void onPillClicked(Button pill) {
        // The column a pill sits in decides which pick it replaces, and the earlier pick in that
        // column gets its full alpha back.
        if (pill.getParent() == wordColumn) {
            if (selectedWord != null)
                selectedWord.setAlpha(1f);
            selectedWord = pill;
        } else {
            if (selectedMeaning != null)
                selectedMeaning.setAlpha(1f);
            selectedMeaning = pill;
        }
        pill.setAlpha(0.5f);
        // With only one side picked, the half alpha marks it and nothing is scored yet.
        if (selectedWord == null || selectedMeaning == null)
            return;
        // Compared by text, so two words with the same meaning both match it.
        if (rawMeaning((Word) selectedWord.getTag()).equals(rawMeaning((Word) selectedMeaning.getTag()))) {
            correctCount++;
            selectedWord.setVisibility(View.INVISIBLE);
            selectedMeaning.setVisibility(View.INVISIBLE);
            matched++;
        } else {
            wrongCount++;
            selectedWord.setAlpha(1f);
            selectedMeaning.setAlpha(1f);
        }
        // Both picks are cleared after a match or a miss, so the next two taps form a new pair.
        selectedWord = selectedMeaning = null;
        // Matched pills are made INVISIBLE rather than removed, so the child count stays at the
        // round's pair count and equals matched only when every pair is cleared.
        if (matched == wordColumn.getChildCount()) {
            round++;
            showRound();
        }
    }

    public final String rawMeaning(Word word) {
        // testType 4 uses the English meaning HTML and any other type uses the Persian meaning,
        // both for filtering and for matching.
        return testType == 4 ? word.getEnglishMeaningHtml() : word.getMeaning();
    }

    /** As the other tests: the chart when something was answered, else just finish. */
    public void close(View view) {
        // Slices are added only for non-zero counts, so the chart never gets an empty slice; the
        // lists are cleared first because they are shared with earlier results.
        if (correctCount > 0 || wrongCount > 0) {
            chartEntries.clear();
            chartColors.clear();
            if (correctCount > 0) {
                chartEntries.add(new PieEntry(correctCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                chartColors.add(ColorTemplate.rgb("#2AF598"));
            }
            if (wrongCount > 0) {
                chartEntries.add(new PieEntry(wrongCount, getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong)));
                chartColors.add(ColorTemplate.rgb("#FE2493"));
            }
            chartLabel = "";
            chartCaption = getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
            startActivity(new Intent(this, PieChartActivity.class));
        }
        // finish runs whether or not the chart opens, so closing before any answer just leaves the
        // page.
        finish();
    }
}

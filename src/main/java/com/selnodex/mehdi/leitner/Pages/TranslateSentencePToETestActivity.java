/*
 * Runs a sentence test. Each page shows one word's sentence to be given in English, and the
 * continue control first grades the answer and then moves on to the next page. onSetupHook keeps
 * and shuffles only the words that have both a sentence and a sentence translation. onCreate
 * builds two lists parallel to testWords, the displayed English sentences and the expected
 * answers, and wires the ViewPager. onNextWordPressed steps through a per-page state made of
 * allWordsUsed, isAnswered and isLastWord, which onPageSelected resets, and close turns the
 * correct and wrong counts into a pie chart.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import data.Word;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import app.playback.NextPageRunnable;
import app.playback.ReleasePlayerListener;

import utils.TextToSpeechInitializer;

import java.util.ArrayList;
import java.util.Collections;

import com.github.mikephil.charting.data.PieEntry;

import com.github.mikephil.charting.utils.ColorTemplate;

import adapters.SentenceTestAdapter;

/**
 * Tests words by asking the user to translate their sentences into English
 */
public class TranslateSentencePToETestActivity extends BaseActivity {
    /**
     * testWords and displayedSentences (and expectedAnswers below) are index-aligned: entry i of
     * each belongs to the same word, and currentIndex selects it.
     */
    public ArrayList testWords = new ArrayList(), displayedSentences = new ArrayList();
    public SentenceTestAdapter adapter;
    public TextView continueText, exampleText, completedWordsText;
    public SparkButton resultButton;
    /**
     * Static fields outlive any one activity instance, which is why onCreate reassigns or resets
     * expectedAnswers, typedAnswer, isAnswered, allWordsUsed and viewPager before use.
     */
    public static ArrayList<String> expectedAnswers = new ArrayList<>();
    public static boolean isAnswered, allWordsUsed;
    public boolean isActive = true, isLastWord = false, isFinished = false;
    public static ViewPager viewPager;
    public static String typedAnswer;
    public int currentIndex = 0, correctCount = 0, wrongCount = 0;
    public ProgressBar progressBar;

    @Override
    public final void onSetupHook() {
        // Collect words that have a sentence and an example
        testWords = new ArrayList();
        for (Word w : WordQueries.allWords) {
            // The literal text "null" marks a missing sentence or translation, so words with
            // either are left out.
            if ((!w.getSentence().equals("null")) && !"null".equals(w.getSentenceTranslation())) {
                testWords.add(w);
            }
        }

        // Be sure that there are some available words
        if (testWords.size() == 0) {
            // finish() only asks for the activity to close and the method carries on, but
            // shuffling an empty list changes nothing.
            finish();
        }

        // The order is random on every run, and the lists built in onCreate follow this shuffled
        // order.
        Collections.shuffle(testWords);
    }

    /**
     * Closes the activity
     */
    public void close(View v) {
        // With no graded answers there is nothing to chart, so the screen simply closes.
        if (correctCount > 0 || wrongCount > 0) {
            // chartEntries holds chart entries and chartColors holds their colours, filled in
            // pairs. For example, 3 correct and 0 wrong gives one entry and one colour.
            chartEntries.clear();
            chartColors.clear();
            // Only non-zero counts get a slice, each with its colour added alongside. For example,
            // 2 correct and 1 wrong gives two slices, with the correct slice first.
            if (correctCount > 0) {
                chartEntries.add(new PieEntry(correctCount, getLocalizedString(this,
                        R.string.activity_chart_pie_chart_label_correct)));
                chartColors.add(ColorTemplate.rgb("#2AF598"));
            }
            if (wrongCount > 0) {
                chartEntries.add(new PieEntry(wrongCount, getLocalizedString(this,
                        R.string.activity_chart_pie_chart_label_wrong)));
                chartColors.add(ColorTemplate.rgb("#FE2493"));
            }
            chartLabel = "";
            chartCaption = getLocalizedString(this,
                    R.string.activity_chart_pie_chart_result_text);
            startActivity(new Intent(this, PieChartActivity.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Updates counts when next word is pressed
     */
    public void onNextWordPressed(View v) {
        // isActive is cleared once a page change has been posted, so later presses skip both the
        // grading and the paging below.
        if (isActive) {
            // Until allWordsUsed is true for the current page, a press only shows a toast, and
            // onPageSelected clears the flag on every page change.
            if (allWordsUsed) {
                // This check runs before grading. On the last page the first press grades the
                // answer, and the second press sets isFinished, still posts the page runnable, and
                // then reaches close below.
                if (isAnswered && isLastWord) {
                    isFinished = true;
                    continueText.setText(getLocalizedString(G.context,
                            R.string.btn_end_test));
                }
                // Check user choices
                if (!isAnswered) {
                    if (typedAnswer.toLowerCase().equals(expectedAnswers.get(currentIndex).toLowerCase())) {
                        MediaPlayer mp = MediaPlayer.create(this, R.raw.correct);
                        mp.setOnCompletionListener(new ReleasePlayerListener());
                        mp.start();
                        correctCount++;
                        resultButton.setActiveImage(R.drawable.ic_check_mark_green);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                    } else {
                        MediaPlayer mp = MediaPlayer.create(this, R.raw.wrong);
                        mp.setOnCompletionListener(new ReleasePlayerListener());
                        mp.start();
                        resultButton.setActiveImage(R.drawable.ic_cross_red);
                        resultButton.setChecked(true);
                        resultButton.playAnimation();
                        wrongCount++;
                    }

                    // After grading, the English sentence for this page is shown and spoken, and
                    // the button text changes, so the next press takes the else branch.
                    exampleText.setText((CharSequence) displayedSentences.get(currentIndex));
                    exampleText.setVisibility(View.VISIBLE);
                    speakDelayed((String) displayedSentences.get(currentIndex));
                    continueText.setText(getLocalizedString(this,
                            R.string.btn_continue_text));
                    isAnswered = true;
                } else {
                    isActive = false;
                    // A zero delay still defers NextPageRunnable to a later message on the main
                    // looper, so it runs only after this press, including the close check below,
                    // has finished.
                    new Handler().postDelayed(new NextPageRunnable(this), 0);
                }

            } else {
                Toast.makeText(G.context,
                        BaseActivity.getLocalizedString(this,
                                R.string.activity_create_sentence_please_use_all_words),
                        Toast.LENGTH_SHORT).show();
            }
        }

        if (isFinished) {
            close(null);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_translate_sentence_p_to_e);
        textToSpeechInitializer = new TextToSpeechInitializer(this);

        // The static flags would otherwise keep their values from an earlier test, so both start
        // false here.
        allWordsUsed = isAnswered = false;

        linearToolbar.setVisibility(View.GONE);

        RelativeLayout nextWordBtn = findViewById(R.id.relative_continue);
        continueText = findViewById(R.id.txt_continue);
        resultButton = findViewById(R.id.sparkButton_result);
        resultButton.setEnabled(false);
        exampleText = findViewById(R.id.txt_englishExample);
        progressBar = findViewById(R.id.progress_completedWords);
        completedWordsText = findViewById(R.id.txt_completedWords);

        progressBar.setMax(testWords.size());
        // onPageSelected is not called for the first page, so the progress bar and the "1/N" label
        // are set by hand here.
        progressBar.setProgress(1);

        completedWordsText.setText("1/" + testWords.size());
        typedAnswer = "";
        expectedAnswers = new ArrayList<>();
        displayedSentences = new ArrayList<>();

        // Get word sentence and create a list of expected answers
        for (Word w : (ArrayList<Word>) testWords) {
            // Html.fromHtml runs twice, so markup that the first pass decodes from escaped text,
            // such as "&lt;b&gt;" becoming "<b>", is interpreted by the second pass. Any tags
            // still left are stripped by the regex, and the result is trimmed.
            displayedSentences.add(G.formatText(String.valueOf(Html
                    .fromHtml(Html.fromHtml(w.getSentence()).toString()))
                    .replaceAll("\\<[^>]*>", "").trim(), false));
            // Derived from the same sentence as the displayed text but passed through
            // G.normalizeText instead, and the typed answer is compared against this form.
            expectedAnswers.add(G.normalizeText(w.getSentence()));
        }

        adapter = new SentenceTestAdapter(testWords, this);
        viewPager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                allWordsUsed = false;
                continueText.setText(getLocalizedString(getApplicationContext(),
                        R.string.activity_create_sentence_see_result));
                resultButton.setChecked(false);
                isAnswered = false;
                typedAnswer = "";
                progressBar.setProgress(position + 1);
                // Reaching the final position sets isLastWord, which lets the second press on that
                // page end the test.
                if ((viewPager.getAdapter().getCount() - 1) == position) {
                    isLastWord = true;
                }
                // currentIndex picks the expected answer and the displayed sentence used when this
                // page is graded.
                currentIndex = position;
                completedWordsText.setText((position + 1) + "/" + testWords.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // With a single word no other page can be selected, so isLastWord has to be set here.
        if (testWords.size() == 1) {
            isLastWord = true;
        }
    }
}

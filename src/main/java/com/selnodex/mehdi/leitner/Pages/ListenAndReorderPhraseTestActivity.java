/*
 * Runs a listening test in which each qualifying word's example sentence is spoken and the user
 * rebuilds it on a pager page. onSetupHook picks and shuffles the words, then onCreate builds two
 * parallel lists from them: the display and speech text, and the normalized answers. The static
 * flags and userAnswer carry one page's state between the pager's pages and onNextWordPressed.
 * Each page takes two presses: the first grades the answer and the second advances. After the last
 * page, close hands the correct and wrong counts to PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import app.playback.AdvanceTestRunnable;
import app.playback.ReleasePlayerListener;
import app.playback.SpeakRunnable;

import data.Word;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import utils.TextToSpeechInitializer;

import java.util.ArrayList;
import java.util.Collections;

import com.github.mikephil.charting.data.PieEntry;

import adapters.PhraseTestPagerAdapter;

import com.github.mikephil.charting.utils.ColorTemplate;

public class ListenAndReorderPhraseTestActivity
        extends BaseActivity {
    public SparkButton sparkButton;
    public static ViewPager translatePager;
    public PhraseTestPagerAdapter pagerAdapter;
    public TextView continueText;
    public TextView exampleText;
    public ImageView speakButton;
    public ImageView speakSlowButton;
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * These are static so code outside this instance can read and set them; onCreate and
     * onPageSelected reset them for each run and each page.
     */
    public static boolean allWordsUsed;
    public static boolean answerChecked;
    public static String userAnswer;
    public static ArrayList correctAnswers = new ArrayList();
    public boolean testRunning = true;
    public boolean onLastPage = false;
    /**
     * Shared index into phrases, sentenceTexts and correctAnswers, which all line up with the
     * pager's pages.
     */
    public int currentIndex = 0;
    public boolean testFinished = false;
    public ArrayList<Word> phrases = new ArrayList<Word>();
    public ArrayList sentenceTexts = new ArrayList<String>();
    public int correctCount = 0;
    public int wrongCount = 0;

    public void close(View view) {
        // With nothing graded, the activity finishes without showing a chart.
        if (correctCount > 0 || wrongCount > 0) {
            // Entries and colors are added in pairs so that each slice keeps its color; for
            // example, 3 correct and 0 wrong gives a single green entry.
            chartEntries.clear();
            chartColors.clear();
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
            startActivity(new Intent(this,
                    PieChartActivity.class));
            finish();
        } else {
            finish();
        }
    }

    // Collects the words that have a sentence to listen to, in random order.
    @Override
    public final void onSetupHook() {
        this.phrases = new ArrayList<Word>();
        for (Word w : WordQueries.allWords) {
            // A word is skipped when its sentence or its translation is stored as the literal text
            // "null".
            if (w.getSentence().equals("null") ||
                    "null".equals(w.getSentenceTranslation())) continue;
            phrases.add(w);
        }
        // When no word qualifies, finish() is requested; onCreate stops right after setContentView.
        if (phrases.size() == 0) {
            finish();
        }
        Collections.shuffle(phrases);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_listen_and_reorder_phrase_test);
        // onSetupHook finishes when no word has a phrase; nothing below can run then.
        if (phrases.size() == 0) return;
        textToSpeechInitializer = new TextToSpeechInitializer(this);
        allWordsUsed = false;
        answerChecked = false;
        linearToolbar.setVisibility(View.GONE);

        RelativeLayout continueLayout = findViewById(R.id.relative_continue);
        continueText = findViewById(R.id.txt_continue);
        sparkButton = findViewById(R.id.sparkButton_result);
        sparkButton.setEnabled(false);
        exampleText = findViewById(R.id.txt_englishExample);
        progressBar = findViewById(R.id.progress_completedWords);
        progressText = findViewById(R.id.txt_completedWords);
        progressBar.setMax(phrases.size());
        // The first page is already on screen, so progress starts at 1 rather than 0.
        progressBar.setProgress(1);
        progressText.setText("1/" + phrases.size());
        userAnswer = "";
        correctAnswers = new ArrayList();
        sentenceTexts = new ArrayList<String>();
        for (Word w : phrases) {
            // The outer fromHtml turns tags that were stored as escaped entities into real markup,
            // and the inner one renders it; for example "&lt;b&gt;Hi&lt;/b&gt;" becomes
            // "<b>Hi</b>" and then "Hi". Any tags still left are then removed by the regex.
            sentenceTexts.add(G.formatText(
                    Html.fromHtml(Html.fromHtml(w.getSentence()).
                            toString()).toString()
                            .replaceAll("\\<[^>]*>","").trim(), false));
            // Answers are kept in G.normalizeText form, so the user's answer must reach the same
            // form; only letter case is ignored later.
            correctAnswers.add(G.normalizeText(w.getSentence()));

        }
        pagerAdapter = new PhraseTestPagerAdapter(phrases, this);
        translatePager = findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
        translatePager.setAdapter(pagerAdapter);
        translatePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int offsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // Clears the previous page's grading so the new page starts unanswered and needs
                // all words placed again.
                allWordsUsed = false;
                continueText.setText(getLocalizedString(getApplicationContext(),
                        R.string.activity_create_sentence_see_result));
                sparkButton.setChecked(false);
                answerChecked = false;
                userAnswer = "";
                progressBar.setProgress(position + 1);
                // The adapter count minus one is the last index; with 5 pages, position 4 marks
                // the last page, and a page before it clears the mark.
                onLastPage = translatePager.getAdapter().getCount() - 1 == position;
                currentIndex = position;
                progressText.setText((position + 1) + "/" + phrases.size());
                speakDelayed((String) sentenceTexts.get(currentIndex));
            }
            @Override
            public void onPageScrollStateChanged(int state) { }
        });
        // onPageSelected does not fire for the first page, so a one-page test would otherwise
        // never be marked as being on its last page.
        if (phrases.size() == 1) {
            onLastPage = true;
        }
        // The first sentence is spoken here for the same reason: no page-selected event ever
        // arrives for page 0.
        speakDelayed((String) sentenceTexts.get(currentIndex));

        speakButton = findViewById(R.id.img_speak);
        speakSlowButton = findViewById(R.id.img_speakSlow);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speakDelayed((String) sentenceTexts.get(currentIndex));
            }
        });
        speakSlowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the normal button, this posts a SpeakRunnable directly after 400 ms on a
                // new Handler kept in delayHandler, rather than going through speakDelayed.
                delayHandler = new Handler();
                delayHandler.postDelayed(new SpeakRunnable((String)
                        sentenceTexts.get(currentIndex)), 400);
            }
        });
    }

    public void onNextWordPressed(View view) {
        if (testRunning) {
            // Until the pager reports that every word is placed, the press only shows a toast.
            if (allWordsUsed) {
                // This test runs before grading. On the last page, the flag is therefore set only
                // on the press after the answer is checked, and that same press also reaches the
                // advance branch and then close below.
                if (answerChecked && onLastPage) {
                    testFinished = true;
                    continueText.setText(getLocalizedString(G.context, R.string.btn_end_test));
                }
                if (!answerChecked) {
                    // The comparison is case-insensitive; for example "I Am Here" matches "i am
                    // here", while any other difference counts as wrong.
                    if (userAnswer.toLowerCase().equals(
                            ((String) correctAnswers.get(currentIndex)).toLowerCase())) {
                        // Each sound gets its own MediaPlayer, which is handed to
                        // ReleasePlayerListener when playback completes.
                        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.correct);
                        mediaPlayer.setOnCompletionListener(new ReleasePlayerListener());
                        mediaPlayer.start();
                        correctCount++;
                        sparkButton.setActiveImage(R.drawable.ic_check_mark_green);
                        sparkButton.setChecked(true);
                        sparkButton.playAnimation();
                    } else {
                        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.wrong);
                        mediaPlayer.setOnCompletionListener(new ReleasePlayerListener());
                        mediaPlayer.start();
                        sparkButton.setActiveImage(R.drawable.ic_cross_red);
                        sparkButton.setChecked(true);
                        sparkButton.playAnimation();
                        wrongCount++;
                    }
                    // Reveals the correct sentence, whatever the result.
                    exampleText.setText((String) sentenceTexts.get(currentIndex));
                    exampleText.setVisibility(View.VISIBLE);
                    continueText.setText(getLocalizedString(this,
                            R.string.btn_continue_text));
                    answerChecked = true;
                } else {
                    // Clearing testRunning makes further presses skip all of this until the flag
                    // is set again; the advance itself is posted to the handler rather than run
                    // inline.
                    testRunning = false;
                    new Handler().postDelayed(new AdvanceTestRunnable(this), 0);
                }
            } else {
                Toast.makeText(G.context,
                        getLocalizedString(this,
                                R.string.activity_create_sentence_please_use_all_words), Toast.LENGTH_SHORT).show();
            }
        }
        // This check sits outside the testRunning guard, so on the final press close still runs
        // after the advance has been posted.
        if (testFinished) {
            close(null);
        }
    }
}

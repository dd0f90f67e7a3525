/*
 * Runs a word-guessing game screen backed by Realm. onSetupHook picks candidate words, filtering
 * them by punctuation, stored length and letter pattern, then shuffles them; onCreate reads that
 * list to build a ViewPager, wire the skip button and, for timed books, start a countdown. Most
 * game state (timer, score, hint cost, word length, flip card, answer results) sits in static
 * fields. The runnables and CountdownTask receive the activity, and onCreate resets these statics
 * because they outlive each instance. close turns answerResults into a pie chart when gameMode is
 * 1, and onDestroy cancels the timer.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.utils.ColorTemplate;

import data.Book;
import data.BookCatalog;
import data.Word;
import data.WordQueries;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.wajahatkarim3.easyflipview.EasyFlipView;

import app.playback.CountdownTask;
import app.playback.NextWordRunnable;
import app.playback.ShowWordRunnable;

import settings.AppSettings;
import settings.WordLengthLimits;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import com.github.mikephil.charting.data.PieEntry;

import adapters.WordPagerAdapter;

public class HangmanGameActivity extends BaseActivity {

    public ViewPager viewPager;
    public TextView wordText, completedWordsText, continueText, persianMeaningText;
    public WebView meaningWebView;
    public WordPagerAdapter pagerAdapter;
    /**
     * Index of the word now shown; onPageSelected updates it, and the skip handler, goToWordReview
     * and the answerResults lookup read it.
     */
    public int currentIndex = 0;
    public ProgressBar progressBar;
    /**
     * Size of the game-word query before its length and punctuation filters; it is set only on the
     * timed-book path and stays 0 otherwise, which makes the gameMode 2 bonus zero.
     */
    public int totalWordCount;
    public static boolean wordCardVisible;

    public ArrayList<Word> words = new ArrayList<>();
    /**
     * Once true, a skip click no longer resets the timer, charges a penalty or schedules
     * ShowWordRunnable; it only hides the card and updates category progress.
     */
    public boolean skipped = false;
    public static boolean lastWord;
    public static LinearLayout skipLayout;

    public enum WordStatus {
        Correct,
        Wrong,
        Incomplete
    }

    public boolean hasResults = false;
    /**
     * Raw map from word index to WordStatus. Lookups use an autoboxed Integer currentIndex, so
     * entries only match when keyed by Integer.
     */
    public static HashMap answerResults = new HashMap();
    /**
     * Defaults to "0" and is replaced by the parentCategoryId intent extra when that extra is
     * present.
     */
    public static String parentCategory = "0";

    // Timer
    public static TextView letterCounter, scoreText;
    public static CircularSeekBar timerSeekBar;
    public static int timerSeconds, timerProgress;
    public static boolean timerPaused;
    public Timer timer;
    public static int score;
    /**
     * Set in onCreate to min(score / word count, 20); a skipped Incomplete word costs twice this.
     */
    public static int hintCost;
    public static int hintsLeft;

    public static EasyFlipView wordCard;

    public static KonfettiView confettiView;
    public static int spaceCount;
    public static int wordLength, revealedCount;
    public static boolean wordCompleted;


    @Override
    public final void onSetupHook() {
        // Opened for the queries below and closed once their results have been copied into lists.
        Realm realm = Realm.getDefaultInstance();

        // Initialize word list dynamically
        if (BaseActivity.selectedBookId == 0) {
            // Words of the selected category
            RealmQuery wordQuery = WordQueries.findWords(realm, WordQueries.forCategory(LearnEnglishCategoriesActivity.currentCategoryId)).where();
            // Each not() negates the following contains and and() joins the clauses, so words
            // containing ".", "_", a curly apostrophe or "?" are dropped.
            wordQuery.not();
            wordQuery.contains("word", ".");
            wordQuery.and();
            wordQuery.not();
            wordQuery.contains("word", "_");
            wordQuery.and();
            wordQuery.not();
            wordQuery.contains("word", "\u2019");
            wordQuery.and();
            wordQuery.not();
            wordQuery.contains("word", "?");
            RealmResults<Word> results = wordQuery.findAll();
            words = new ArrayList<>(results);
        } else {
            words = new ArrayList<>();
            Intent intent = getIntent();
            // With the extra, words come from the books of that parent category; without it, the
            // whole allWords set is scanned.
            if (intent.hasExtra("parentCategoryId")) {
                parentCategory = intent.getStringExtra("parentCategoryId");
                ArrayList<String> bookIds = new ArrayList<>();
                bookIds.addAll(BookCatalog.getBookIds(parentCategory));
                // Query words
                List wordList;
                // The untimed book gets every word of those books, with only the letter-pattern
                // check below applied.
                if (BaseActivity.selectedBookId == Book.untimedBookId) {
                    RealmResults queryResult = WordQueries.findWordsByIds(realm, bookIds);
                    wordList = new ArrayList(queryResult);
                } else {
                    RealmResults queryResult = WordQueries.findGameWordsByIds(realm, bookIds);
                    // Counted before the stricter filters, so the gameMode 2 bonus reflects the
                    // whole query.
                    totalWordCount = queryResult.size();
                    RealmQuery wordQuery = queryResult.where();
                    // Both bounds are strict: if the larger limit were 12, stored wordLength
                    // values 4 through 11 would pass.
                    wordQuery.greaterThan("wordLength", 3);
                    wordQuery.and();
                    wordQuery.lessThan("wordLength", Math.max(WordLengthLimits.primaryMax, WordLengthLimits.secondaryMax));
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", ".");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", "-");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", "_");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", "\u2019");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", "'");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", "?");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", "(");
                    wordQuery.and();
                    wordQuery.not();
                    wordQuery.contains("word", ")");
                    RealmResults results = wordQuery.findAll();
                    // Convert Realm collection to List
                    wordList = new ArrayList(results);
                }
                // Shuffling before taking the first 15 accepted words makes each game draw a
                // different subset.
                Collections.shuffle(wordList);
                int cnt = 0;
                for (Word word : (List<Word>) wordList) {
                    String[] separated = word.getWord().trim().split(" ");
                    // Only letters and spaces are accepted, in fewer than four space-separated
                    // pieces. For example, "ice cream cone" gives three pieces and passes, while
                    // "a b c d" gives four and is rejected.
                    if (word.getWord().matches("[a-zA-Z ]+") && separated.length < 4) {
                        words.add(word);
                        cnt++;
                    }
                    // Caps this path at 15 words; fewer remain if not enough pass.
                    if (cnt >= 15)
                        break;
                }
            } else {
                RealmResults<Word> allWords = WordQueries.allWords;
                for (Iterator<Word> it = allWords.iterator(); it.hasNext(); ) {
                    Word word = it.next();
                    String[] separated = word.getWord().trim().split(" ");
                    // This pattern also admits apostrophes, hyphens and parentheses, and this path
                    // has no 15-word cap.
                    if (word.getWord().matches("[a-zA-Z'\\-() ]+") && separated.length < 4) {
                        words.add(word);
                    }
                }
            }
        }
        realm.close();
        // finish() does not stop this method, so the shuffle below still runs on the empty list.
        if (words.size() == 0) {
            finish();
        }
        Collections.shuffle(words);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hangman_game);
        // onSetupHook finishes when no word passes the filters; nothing below can run then.
        if (words.size() == 0) return;
        // Clears pending score-submission state inherited from BaseActivity.
        pendingBookId = "0";
        pendingScore = 0;
        isScoreSubmitting = false;


        // The statics below persist across activity instances, so each game resets them here.
        isDoubleBackEnabled = true;
        wordCompleted = false;
        spaceCount = 0;
        revealedCount = 0;
        wordLength = 0;
        wordCardVisible = false;
        answerResults = new HashMap();
        timerPaused = false;
        lastWord = false;
        // Starting score. Skip penalties, and the bonus below when gameMode is 2, adjust
        // it.
        score = 350;
        hintCost = 0;
        hintsLeft = 0;
        timer = new Timer();
        confettiView = findViewById(R.id.view_konfetti);

        linearToolbar.setVisibility(View.GONE);

        // Raw length of the first word, spaces included. onPageSelected later recomputes it from a
        // cleaned form.
        wordLength = words.get(0).getWord().length();

        skipLayout = findViewById(R.id.linear_skip);
        skipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A card showing its back side is flipped to the front first, then slid out of
                // view.
                if (wordCardVisible) {
                    wordCard.setFlipDuration(300);
                    if (wordCard.getCurrentFlipState() == EasyFlipView.FlipState.BACK_SIDE) {
                        wordCard.flipTheView();
                    }
                    YoYo.with(Techniques.SlideOutDown)
                            .delay(100)
                            .duration(600)
                            .playOn(wordCard);
                    wordCardVisible = false;
                }
                if (!skipped) {
                    // reset timer
                    timerSeconds = 15;
                    timerProgress = 0;
                    letterCounter.setText(timerSeconds + "");
                    timerSeekBar.setProgress(timerProgress);
                    // Example: with hintCost 20, skipping a word marked Incomplete costs 40
                    // points.
                    if (answerResults.get(currentIndex) == WordStatus.Incomplete) {
                        score -= hintCost * 2;
                    }
                    // Score is clamped at 0 and a zero score ends the game with the game-over
                    // dialog.
                    if (score <= 0) {
                        score = 0;
                        showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt));
                    }
                    scoreText.setText("Score: " + score);
                    timerProgress = 0;
                    timerSeconds = 15;
                    skipped = true;
                    // The word is revealed through ShowWordRunnable 200 ms later, after the card
                    // animation has begun.
                    Handler handler = new Handler();
                    handler.postDelayed(new ShowWordRunnable(HangmanGameActivity.this), 200);
                }

                if (BaseActivity.selectedBookId == 0) {
                    // Parsed as "no entry OR (not t-f AND not d-f)", since && binds tighter than
                    // ||. A category stored as "t-f" or "d-f" never has its progress overwritten.
                    boolean isAllowedToUpdateProgress =
                            !AppSettings.categoryProgress.containsKey(LearnEnglishCategoriesActivity.currentCategoryId + "") ||
                                    !AppSettings.categoryProgress.get(LearnEnglishCategoriesActivity.currentCategoryId + "").equals("t-f") &&
                                    !AppSettings.categoryProgress.get(LearnEnglishCategoriesActivity.currentCategoryId + "").equals("d-f");

                    if (isAllowedToUpdateProgress) {
                        // Integer percent of words reached; for example, index 2 of 15 words gives
                        // 3/15*100 = 20.
                        int progressPercent = (int)(((float)(currentIndex + 1) / (float)words.size()) * 100.0f);
                        AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.currentCategoryId + "", progressPercent + "");
                        BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);
                    }
                }
            }
        });

        progressBar = findViewById(R.id.progress_completedWords);
        // Progress is one-based: the first word shows as 1/n.
        progressBar.setMax(words.size());
        completedWordsText = findViewById(R.id.txt_completedWords);
        completedWordsText.setText("1/" + words.size());
        continueText = findViewById(R.id.txt_continue);
        progressBar.setProgress(1);

        if (words.size() == 1) {
            continueText.setText(BaseActivity.getLocalizedString(G.context, R.string.btn_end_Game));
            lastWord = true;
        }

        // Initialize ViewPager
        pagerAdapter = new WordPagerAdapter(words, this);
        viewPager = findViewById(R.id.viewPager_hangman_game);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages built on each side of the current one.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Per-word counters restart for the newly selected page.
                spaceCount = 0;
                revealedCount = 0;
                String word = words.get(currentIndex).getWord().trim().replaceAll("[^a-zA-Z]", "");
                wordCompleted = false;
                // Lowercases, removes parentheses, turns hyphens into spaces, turns curly
                // apostrophes into straight ones, then removes every space. For example,
                // "Ice-cream" becomes "icecream", length 8.
                String cleaned = words.get(position).getWord().toLowerCase().trim().replaceAll("[()]", "").replaceAll("-", " ").replaceAll("’", "\\'").replaceAll(" ", "");
                wordLength = cleaned.length();
                for (int i = 0; i < cleaned.length(); i++) {
                    if (String.valueOf(cleaned.charAt(i)).equals(" ")) {
                        spaceCount++;
                    }
                }
                progressBar.setProgress(position + 1);
                completedWordsText.setText((position + 1) + "/" + words.size());
                // Reaching the last page relabels the continue button and sets lastWord.
                if (viewPager.getAdapter().getCount() - 1 == position) {
                    continueText.setText(BaseActivity.getLocalizedString(G.context, R.string.btn_end_Game));
                    lastWord = true;
                }
                // Updated after the computations above, so NextWordRunnable, posted 800 ms later,
                // sees the new index.
                currentIndex = position;
                Handler nextAnsweredWordHandler = new Handler();
                nextAnsweredWordHandler.postDelayed(new NextWordRunnable(HangmanGameActivity.this), 800);

                // Each new word gets three hints.
                hintsLeft = 3;
                // Category and untimed modes keep the skip button hidden.
                if (BaseActivity.selectedBookId == 0 || BaseActivity.selectedBookId == Book.untimedBookId) {
                    skipLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Word card views
        wordText = findViewById(R.id.txt_word);
        meaningWebView = findViewById(R.id.web_englishMeaning);
        persianMeaningText = findViewById(R.id.txt_persianMeaning);
        wordCard = findViewById(R.id.easyFlip_wordCard);

        Handler handler = new Handler();
        // With no delay the runnable still runs on the main looper only after onCreate returns, so
        // the score and timer views assigned below are already set.
        handler.postDelayed(new NextWordRunnable(HangmanGameActivity.this), 0);
        // Count space in first word
        String cleaned = words.get(0).getWord().trim();
        for (int i = 0; i < cleaned.length(); i++) {
            if (String.valueOf(cleaned.charAt(i)).equals(" ")) {
                spaceCount++;
            }
        }

        if (words.size() == 1) {
            continueText.setText(BaseActivity.getLocalizedString(G.context, R.string.btn_end_Game));
        }

        // bonus score from the number of queried words
        if (BaseActivity.gameMode == 2) {
            // Example: 90 queried words add 45, raising the starting 350 to 395.
            int bonus = totalWordCount / 2;
            score += bonus;
        }

        // Integer division: 350 points over 15 words gives 23, capped to 20; 350 over 20 words
        // gives 17.
        hintCost = Math.min((score / words.size()), 20);

        String word = words.get(0).getWord().trim().replaceAll("[^a-zA-Z]", "");
        hintsLeft = 3;

        // Timer
        letterCounter = findViewById(R.id.txt_letterCounter);
        scoreText = findViewById(R.id.txt_score);
        timerSeekBar = findViewById(R.id.seekBar_timer);
        scoreText.setText("Score: " + score);

        LinearLayout scoreLayout = findViewById(R.id.linear_score);
        // Category and untimed modes hide the score and start no countdown.
        if (BaseActivity.selectedBookId == 0 || BaseActivity.selectedBookId == Book.untimedBookId) {
            scoreLayout.setVisibility(View.GONE);
            skipLayout.setVisibility(View.INVISIBLE);
        } else {
            timerSeconds = 15;
            timerProgress = 0;
            letterCounter.setText(timerSeconds + "");
            // ticks every 10ms, starting immediately
            timer.schedule(new CountdownTask(HangmanGameActivity.this), 0, 10);
        }
        if (BaseActivity.selectedBookId == 0) {
            // Runs only in category mode (selectedBookId 0).
            BaseActivity.saveReviewedBook();
        }

    }

    /**
     * Opens the review screen for the word now shown, passing its id as a string extra.
     */
    public void goToWordReview(View view) {
        Intent intent = new Intent(HangmanGameActivity.this, WordReviewActivity.class);
        intent.putExtra("wordId", words.get(currentIndex).getId() + "");
        // Ensure activity opens in new task
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void close(View view) {
        // A result chart is built only when gameMode is 1. Otherwise the screen just
        // closes.
        if (BaseActivity.gameMode == 1) {
            chartEntries.clear();
            chartColors.clear();
            int correctCount = 0, wrongCount = 0, incompleteCount = 0;
            // The raw map is cast to read each value as a WordStatus.
            for (Map.Entry entry : (Set<Map.Entry>) answerResults.entrySet()) {
                switch ((WordStatus) entry.getValue()) {
                    case Correct:
                        correctCount++;
                        hasResults = true;
                        break;
                    case Wrong:
                        wrongCount++;
                        hasResults = true;
                        break;
                    case Incomplete:
                        incompleteCount++;
                        hasResults = true;
                        break;
                }
            }
            // Labels and colors are appended in pairs and in the same order, so index i of
            // chartEntries matches color i of chartColors. Zero counts add nothing to either
            // list.
            if (correctCount > 0) {
                chartEntries.add(new PieEntry(correctCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                chartColors.add(ColorTemplate.rgb("#2AF598"));
            }
            if (wrongCount > 0) {
                chartEntries.add(new PieEntry(wrongCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_wrong)));
                chartColors.add(ColorTemplate.rgb("#FE2493"));
            }
            if (incompleteCount > 0) {
                chartEntries.add(new PieEntry(incompleteCount, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_incomplete)));
                chartColors.add(ColorTemplate.rgb("#ff8400"));
            }
            // The chart lists, label and caption are filled before PieChartActivity starts; with
            // no recorded answers the screen just closes.
            if (hasResults) {
                chartLabel = "";
                chartCaption = BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_game_result_text);
                startActivity(new Intent(HangmanGameActivity.this, PieChartActivity.class));
                finish();
            }
        }
        // Runs in every case, including after the chart screen has been started.
        finish();
    }

    /**
     * Stop timer
     */
    @Override
    public final void onDestroy() {
        // Cancelling the Timer stops CountdownTask ticks on its background thread once the screen
        // is gone, and nulling the field makes a second call a no-op.
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

/*
 * Runs a spelling game that loads a pool of words from Realm and shows one word per ViewPager
 * page, and the player fills each word's letter boxes by tapping shuffled on-screen keys.
 * onSetupHook fills words before onCreate builds the pager, score, progress bar and timer from it.
 * onPageSelected and keyPressed then share currentIndex, remainingWord and currentLetter, and
 * keyPressed reads the current page's boxes from the static letterViews map. A correct key resets
 * the 12-second countdown and reshuffles the keys. A finished word adds a bonus and posts a
 * NextWordTask one second later, and the timer runs a SpellingBeeCountdownTask every 10 ms until
 * the last word or onDestroy cancels it.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import data.Book;
import data.BookCatalog;
import data.Word;
import data.WordQueries;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.EnglishResult.R;

import app.playback.SpellingBeeCountdownTask;
import app.playback.FadeListener;
import app.playback.NextWordTask;
import app.playback.SoundPlayer;

import settings.AppSettings;
import settings.WordLengthLimits;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import nl.dionsegijn.konfetti.KonfettiView;

import adapters.SpellingBeePagerAdapter;

public class SpellingBeeGameActivity extends BaseActivity {
    /**
     * Index into words of the page on screen; onPageSelected sets it, and keyPressed and speak
     * read it.
     */
    public int currentIndex = 0;
    public SpellingBeePagerAdapter pagerAdapter;
    public ArrayList<Word> words = new ArrayList<>();
    public ViewPager viewPager;
    /**
     * Letters of the current word not yet typed, lowercased and stripped of everything except a-z,
     * A-Z and the apostrophe; each correct key removes the first occurrence of its letter.
     */
    public String remainingWord = "";
    public CircularSeekBar timerSeekBar;
    public TextView letterCounterText;
    public LinearLayout keyboardLayout;
    /**
     * Reset together with countdownSeconds on every correct letter; the seek bar is set back to
     * this value.
     */
    public int elapsedTicks = 0;
    public int countdownSeconds = 12;
    public TextView scoreText;
    public Timer timer;
    /**
     * Position in the current word of the box the last key was checked against; keyPressed uses it
     * to detect the final letter.
     */
    public int letterIndex = 0;
    /**
     * Letter expected next; resetKeyboard takes it from the head of remainingWord, and keyPressed
     * sets it from the first empty box.
     */
    public String currentLetter;
    public ArrayList<String> alphabet = new ArrayList<>();
    /**
     * Every key except currentLetter, rebuilt on each resetKeyboard.
     */
    public HashSet<String> remainingLetters = new HashSet<>();
    public HashSet<String> hiddenLetters = new HashSet<>();
    public ValueAnimator keyAnimator;
    public ValueAnimator pendingAnimator;
    /**
     * For timed books this is the size of the game-word set before the length and punctuation
     * filters; in gameMode 2 half of it is added to the starting score, e.g. 300 words give 200 +
     * 150 = 350.
     */
    public int totalWordCount = 1000;
    public int score = 200;
    /**
     * Points added when a word is completed, worked out once in onCreate.
     */
    public int wordBonus = 0;
    public int pointsPerLetter = 0;
    public String categoryId = "0";
    public boolean onLastPage = false;
    /**
     * Static map from page index to that page's letter boxes in word order; onCreate replaces it
     * so boxes from an earlier game are not read.
     */
    public static HashMap<Integer, List<TextView>> letterViews = new HashMap<>();
    public KonfettiView konfettiView;
    public ProgressBar progressBar;
    public TextView completedWordsText;
    public RelativeLayout timerLayout;

    @Override
    public final void onSetupHook() {
        // Three pools: bookId 0 takes the current category's words; a book with a parentCategoryId
        // extra takes up to 15 shuffled words from that category's books; any other book takes
        // every word that passes a character check.
        Realm realm = Realm.getDefaultInstance();
        if (selectedBookId == 0) {
            // Each not/contains/and group drops words containing that character, so only words
            // free of all four are kept.
            RealmQuery<Word> wordQuery = WordQueries.findWords(realm, WordQueries.forCategory(LearnEnglishCategoriesActivity.currentCategoryId)).where();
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
            words = new ArrayList<>(wordQuery.findAll());
        } else {
            words = new ArrayList<>();
            Intent intent = getIntent();
            if (intent.hasExtra("parentCategoryId")) {
                categoryId = intent.getStringExtra("parentCategoryId");
                List<String> bookIds = new ArrayList<>();
                bookIds.addAll(BookCatalog.getBookIds(categoryId));

                RealmResults<Word> wordResults;

                if (selectedBookId == Book.untimedBookId) {
                    wordResults = WordQueries.findWordsByIds(realm, bookIds);
                } else {
                    wordResults = WordQueries.findGameWordsByIds(realm, bookIds);
                    // Recorded before the filters below narrow the set, so the gameMode 2 bonus
                    // counts every game word in the books.
                    totalWordCount = wordResults.size();

                    RealmQuery<Word> wordQuery = wordResults.where();
                    // wordLength must be above 3 and below the larger limit; with limits 8 and 10
                    // this keeps lengths 4 to 9.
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
                    wordResults = wordQuery.findAll();
                }
                words = new ArrayList<>(wordResults);
                // Shuffling before the 15-word cap gives a different subset on each play.
                Collections.shuffle(words);
                int numToGet = 15;
                int getCount = 0;
                ArrayList<Word> wordListCopy = new ArrayList<>();
                for (Word word : words) {
                    // At most three space-separated parts and only letters and spaces: "ice cream"
                    // passes, while "don't" and "a b c d" fail.
                    String[] wordArr = word.getWord().trim().split(" ");
                    if (word.getWord().matches("[a-zA-Z ]+") && wordArr.length < 4) {
                        wordListCopy.add(word);
                        getCount++;
                    }
                    // Stops at 15 kept words; a smaller pool just yields fewer.
                    if (getCount >= numToGet)
                        break;
                }
                words = wordListCopy;
            } else {
                RealmResults<Word> wordResults = WordQueries.allWords;
                ArrayList<Word> wordListCopy = new ArrayList<>();
                for (Word word : wordResults) {
                    String[] wordArr = word.getWord().trim().split(" ");
                    // This pool also allows apostrophes, hyphens and parentheses, and it has no
                    // size cap.
                    if (word.getWord().matches("[a-zA-Z'\\-() ]+") && wordArr.length < 4) {
                        wordListCopy.add(word);
                    }
                }
                words = wordListCopy;
            }
        }
        realm.close();

        // An empty pool ends the activity; onCreate stops right after setContentView then.
        if (words.size() == 0)
            finish();
        // Every pool is shuffled here, including the 15-word one that was already shuffled.
        Collections.shuffle(words);
    }

    public void close(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spelling_bee_game);
        if (words.size() == 0) return;
        this.pendingBookId = "0";
        this.pendingScore = 0;
        this.isScoreSubmitting = false;
        this.isDoubleBackEnabled = true;
        konfettiView = findViewById(R.id.view_konfetti);
        linearToolbar.setVisibility(View.GONE);
        // letterViews is static, so a fresh map keeps a previous instance's boxes from being
        // looked up by page index.
        letterViews = new HashMap<>();
        // 27 keys, a to z plus the apostrophe; resetKeyboard looks up a keyboard view tagged with
        // each string and reads its alpha.
        for (char letter = 'a'; letter <= 'z'; letter++) {
            alphabet.add("" + letter);
        }
        alphabet.add("'");
        timerSeekBar = findViewById(R.id.seekBar_timer);
        timerLayout = findViewById(R.id.relative_timer);
        timer = new Timer();
        if (gameMode == 2)
            score += totalWordCount / 2;
        // Integer division capped at 20: a 200-point start over 15 words gives 13, and over 5
        // words 40 becomes 20; words is non-empty here because of the early return.
        wordBonus = Math.min(score / words.size(), 20);
        progressBar = findViewById(R.id.progress_completedWords);
        progressBar.setMax(words.size());
        completedWordsText = findViewById(R.id.txt_completedWords);
        // ViewPager does not call onPageSelected for the first page, so the first page's progress,
        // remainingWord, keyboard and speech are set here by hand.
        progressBar.setProgress(1);
        completedWordsText.setText("1 /" + words.size() + "");
        pagerAdapter = new SpellingBeePagerAdapter(words, SpellingBeeGameActivity.this);
        viewPager = findViewById(R.id.viewPager_spelling_bee_game);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                String wordText = words.get(position).getWord();
                // Keeps only letters and the apostrophe, lowercased: "Ice-cream" becomes
                // "icecream".
                remainingWord = wordText.trim()
                        .replaceAll("[^a-zA-Z']", "").toLowerCase().trim();
                resetKeyboard();
                char[] chars = words.get(position).getWord().toCharArray();
                for (char letter : chars) {
                    if (String.valueOf(letter).equals(" ")) {
                        HashMap<Integer, List<TextView>> wordLetterViews = letterViews;
                    }
                }
                progressBar.setProgress(currentIndex + 1);
                completedWordsText.setText((currentIndex + 1) + "/" + words.size());
                // Points per correct letter are reset to 2 on every page.
                pointsPerLetter = 2;
                String currentWordText = words.get(currentIndex).getWord();
                speakDelayed(currentWordText);
                // Marks that the pager has reached its final page.
                if (viewPager.getAdapter().getCount() - 1 == position)
                    onLastPage = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        keyboardLayout = findViewById(R.id.qwerty_keyboard);
        remainingWord = words.get(0).getWord().trim()
                .replaceAll("[^a-zA-Z']", "").toLowerCase().trim();
        letterCounterText = findViewById(R.id.txt_letterCounter);
        pointsPerLetter = 2;
        scoreText = findViewById(R.id.txt_score);
        scoreText.setText("Score: " + score);
        resetKeyboard();
        countdownSeconds = 12;
        elapsedTicks = 0;
        letterCounterText.setText(countdownSeconds + "");
        // First run at once, then every 10 ms on the Timer's own thread.
        timer.schedule(new SpellingBeeCountdownTask(this), 0L, 10L);
        speakDelayed(words.get(0).getWord());
        // Category play and the untimed book hide the score and timer panel, though the timer task
        // is still scheduled.
        if (selectedBookId == 0 || selectedBookId == Book.untimedBookId) {
            scoreText.setVisibility(View.GONE);
            timerLayout.setVisibility(View.GONE);
        }
        if (selectedBookId == 0)
            BaseActivity.saveReviewedBook();
    }

    /**
     * Shuffles the key order, fades each key from its current alpha back to full over 400 ms, then
     * rebuilds remainingLetters as every key except the next expected letter.
     */
    public final void resetKeyboard() {
        Collections.shuffle(alphabet);
        for (final String alphabetItem : alphabet) {
            keyboardLayout.findViewWithTag("" + alphabetItem);
            View letterTextView = keyboardLayout.findViewWithTag("" + alphabetItem);

            float startAlpha = letterTextView.getAlpha();
            ValueAnimator pendingAnimator = this.pendingAnimator;
            if (pendingAnimator != null) {
                pendingAnimator.cancel();
            }
            keyAnimator = ValueAnimator.ofFloat(startAlpha, 1);
            keyAnimator.setDuration(400);
            keyAnimator.setStartDelay(0);
            keyAnimator.addUpdateListener(new FadeListener(letterTextView));
            keyAnimator.start();
        }
        hiddenLetters = new HashSet<>();
        remainingLetters = new HashSet<>(alphabet);
        // When the word has been fully typed, remainingWord is empty and currentLetter keeps its
        // previous value.
        if (remainingWord.length() > 0)
            currentLetter = ("" + remainingWord.charAt(0)).toLowerCase();
        remainingLetters.remove(currentLetter);
    }

    public void keyPressed(View view) {

        String clickedLetter = ("" + view.getTag()).toLowerCase().trim();
        // Parentheses are removed so that letterIndex walks this string in step with the boxes, so
        // each page needs one box per remaining character.
        String currentWord = words.get(currentIndex).getWord().toLowerCase().trim().replaceAll("[()]", "");
        letterIndex = 0;
        boolean isCorrect = true;
        List<TextView> letterViews = SpellingBeeGameActivity.letterViews.get(currentIndex);

        // The first empty box that is not a space decides whether the key was right
        for (TextView letterView : letterViews) {
            // Trace for "ice cream" with "ice" filled: boxes 0 to 2 are full, index 3 is the
            // space, and box 4 is checked against 'c'.
            String targetLetter = "" + currentWord.charAt(letterIndex);
            if (!letterView.getText().toString().equals("") || targetLetter.equals(" ")) {
                letterIndex++;
                continue;
            }
            currentLetter = ("" + targetLetter.charAt(0)).toLowerCase();

            if (clickedLetter.equals(targetLetter.toLowerCase().trim())) {
                letterView.setText(clickedLetter);
                YoYo.with(Techniques.StandUp)
                        .duration(1200)
                        .playOn(letterView);
                new Handler().postDelayed(new SoundPlayer(R.raw.correct, 0.4f), 0);
                // A correct letter restarts the 12-second countdown, adds pointsPerLetter and
                // redraws the seek bar at 0.
                countdownSeconds = 12;
                elapsedTicks = 0;
                score += pointsPerLetter;
                scoreText.setText("Score: " + score);
                letterCounterText.setText(countdownSeconds + "");
                timerSeekBar.setProgress(elapsedTicks);
                // replaceFirst takes a regex, but for a to z and the apostrophe it matches the
                // literal letter.
                remainingWord = remainingWord.replaceFirst(targetLetter, "").trim();
                resetKeyboard();
            } else {
                isCorrect = false;
            }
            // Only one box is checked per key press, whether the key was right or wrong.
            break;
        }
        if (!isCorrect) {
            // A wrong key costs 10 points, and the key wobbles with a sound while it is still
            // visible.
            score -= 10;
            scoreText.setText("Score: " + score);
            char pressedLetter = view.getTag().toString().charAt(0);
            if (hiddenLetters.contains(pressedLetter)) {
                view.setVisibility(View.INVISIBLE);
            }
            if (view.getVisibility() == View.VISIBLE) {
                YoYo.with(Techniques.Wobble)
                        .duration(100)
                        .repeat(1)
                        .playOn(view);
                new Handler().postDelayed(new SoundPlayer(R.raw.wrong, 0.4f), 0);
            }
        }
        // The word is complete when the box just filled is the last character, e.g. 't' at index 2
        // of "cat". If every box is already full, the loop runs to the end, letterIndex reaches
        // the word length, and the press changes nothing.
        if (letterIndex == currentWord.length() - 1 && isCorrect) {
            // In category play, progress is stored unless the category is already marked "t-f" or
            // "d-f"; it is a truncated percentage, so the 3rd of 15 words gives 20.
            if (selectedBookId == 0 && !(AppSettings.categoryProgress.containsKey("" + LearnEnglishCategoriesActivity.currentCategoryId) && (AppSettings.categoryProgress.get("" + LearnEnglishCategoriesActivity.currentCategoryId).equals("t-f") || AppSettings.categoryProgress.get("" + LearnEnglishCategoriesActivity.currentCategoryId).equals("d-f")))) {
                int progress = (int) ((float) (currentIndex + 1) / words.size() * 100);
                AppSettings.categoryProgress.put(
                        LearnEnglishCategoriesActivity.currentCategoryId + "",
                        progress + ""
                );
                BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);
            }
            new Handler().postDelayed(new SoundPlayer(R.raw.test_success, 1), 0);
            // The move to the next word waits one second so the success sound and the last
            // letter's animation can play.
            new Handler().postDelayed(new NextWordTask(this), 1000);
            score += wordBonus;
            scoreText.setText("Score: " + score);
            // After the last word the countdown is stopped and its panel is hidden.
            if (currentIndex == words.size() - 1) {
                timer.cancel();
                timerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replays the current word through the same speakDelayed path used on page change.
     */
    public void speak(View view) {
        String text = words.get(currentIndex).getWord();
        speakDelayed(text);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Cancelling here stops countdown ticks from reaching a destroyed activity; nulling the
        // field lets a repeated call skip the cancel.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

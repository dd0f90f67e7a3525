/*
 * Shows a swipeable pager of word cards for review and lets the user send the current word to
 * level 0 or level 8, test their pronunciation with speech recognition, hear the word spoken, or
 * open a translation page. onSetupHook fills wordList and picks currentWord and currentIndex from
 * the intent extras, and onCreate then builds the views from them, returning early when the list
 * is empty. The page-change listener keeps currentWord, currentIndex, the level badge, the
 * progress bar and the add button label in step with the visible card. The badge views, the pager,
 * the index and instance are static, so they are shared across instances and reachable from other
 * classes. onResume recreates the speech recognizer each time the screen returns, and onDestroy
 * releases it together with the realm.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import app.playback.CancelClickListener;
import app.playback.ConfirmClickListener;
import app.playback.DismissCancelListener;
import app.playback.FinishPronounceListener;
import handlers.SpeakTask;

import utils.TextToSpeechInitializer;
import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.Builder;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapters.CardPagerAdapter;

public class WordReviewActivity extends BaseActivity {
    public ImageView noWifiImage;
    public Button addButton, markReadButton;
    /**
     * Static views, reassigned on each onCreate, so the badge views of the most recently created
     * screen are the ones updated by the page listener.
     */
    public static ImageView checkMarkImage, minusImage;
    public static TextView levelText;
    public ImageView microphoneImage;
    public SparkButton microphoneButton;
    public LinearLayout sparkBackground, micBackground;
    public ProgressBar progressBar;
    public TextView progressText;
    public List<Word> wordList;
    public Word currentWord;
    public Realm realm;
    /**
     * Position of the current card in wordList. It is static, which is why onSetupHook resets it
     * to 0 before choosing a start word.
     */
    public static int currentIndex;
    public static ViewPager viewPager;
    public CardPagerAdapter adapter;
    /**
     * Null until the first onResume, then replaced on every resume and destroyed in onDestroy.
     */
    public SpeechRecognizer speechRecognizer = null;
    public AlertDialog pronounceDialog;
    public static WordReviewActivity instance;
    /**
     * Computed once in onSetupHook from the word shown first, and read by both action buttons to
     * decide whether to write or to show the cannot-use dialog.
     */
    public boolean isInLeitner = false;
    /**
     * Holds the tour step that points at the flip button of the current card.
     */
    public MaterialShowcaseView showCardShowcase;

    /**
     * Builds a two-button alert with its own title view. The gravity of both title and message
     * comes from parsing the localized left_right_dir string as an integer, so that resource must
     * hold a numeric Gravity value, or parseInt throws NumberFormatException.
     */
    public static void showCannotUseLeitnerDialog(WordReviewActivity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.AlertDialogCustom).create();
        String confirmText = getLocalizedString(activity, R.string.btn_confirm);
        String noText = getLocalizedString(activity, R.string.btn_no);
        String title = getLocalizedString(activity, R.string.dialog_app_can_not_use_leitner_title);
        String description = getLocalizedString(activity, R.string.dialog_app_can_not_use_leitner_desc);
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setPadding(50, 50, 50, 50);
        titleView.setTextColor(activity.getResources().getColor(R.color.colorTextLight));
        titleView.setGravity(Integer.parseInt(getLocalizedString(activity, R.string.left_right_dir)));
        titleView.setTextSize(20);
        dialog.setCustomTitle(titleView);
        dialog.setTitle(title);
        dialog.setMessage(description);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, confirmText, new ConfirmClickListener(activity));
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, noText, new CancelClickListener());
        dialog.show();
        // The message view is looked up only after show(), when the dialog has created its layout;
        // before that the lookup would find nothing.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Integer.parseInt(getLocalizedString(activity, R.string.left_right_dir)));
        messageView.setTextSize(12);
    }

    @Override
    public final void onSetupHook() {
        // Reset because the field is static and would otherwise keep the position from an earlier
        // review screen.
        currentIndex = 0;
        realm = Realm.getDefaultInstance();
        Intent intent = getIntent();
        wordList = new ArrayList<>();
        // Category only: the list is narrowed to the category's words whose cached level in
        // WordQueries.wordLevels is -1, and the first of them becomes current.
        if (intent.hasExtra("categoryId") && !intent.hasExtra("wordId")) {
            List<Word> categoryWords = WordQueries.getWordsByCategory(intent.getStringExtra("categoryId"));
            for (Word w : categoryWords) {
                // Words missing from wordLevels are skipped, just like words with any status other
                // than -1.
                if (WordQueries.wordLevels.containsKey(w.getId()) && WordQueries.wordLevels.get(w.getId()) == -1)
                    wordList.add(w);
            }
            if (wordList.size() > 0) currentWord = wordList.get(0);
        }

        // Category with word: the whole category is shown, starting at the given word.
        if (intent.hasExtra("wordId") && intent.hasExtra("categoryId")) {
            wordList = WordQueries.getWordsByCategory(intent.getStringExtra("categoryId"));
            // parseInt throws NumberFormatException if the wordId extra is not a decimal integer.
            int wordId = Integer.parseInt(intent.getStringExtra("wordId"));
            // Only a positive id picks a start word. Otherwise currentIndex stays 0 and the first
            // word of the category is current.
            if (wordId > 0) {
                // Maps each word id to its position in wordList, so the start index is found with
                // a single lookup. Example: ids [7, 12, 30] give {7=0, 12=1, 30=2}, and wordId 12
                // sets currentIndex to 1.
                Map<Integer, Integer> positionById = new HashMap<>();
                for (int i = 0; i < wordList.size(); i++)
                    positionById.put(wordList.get(i).getId(), i);
                // The start word is fetched from Realm by its id rather than taken from wordList.
                RealmQuery query = realm.where(Word.class);
                query.equalTo("id", wordId);
                currentWord = (Word) query.findFirst();
                if (positionById.size() > 0) {
                    // Unboxing the map value throws NullPointerException if the word's id is not
                    // in this category, and currentWord.getId() does the same if Realm found no
                    // word with that id.
                    currentIndex = positionById.get(currentWord.getId());
                }
            } else {
                // A wordId of 0 or below starts at the first word of the category; get(0) throws
                // IndexOutOfBoundsException when the category is empty.
                currentWord = wordList.get(0);
            }
        }
        // Word only: a one-card list holding the word found by id.
        if (intent.hasExtra("wordId") && !intent.hasExtra("categoryId")) {
            int wordId = Integer.parseInt(intent.getStringExtra("wordId"));
            RealmQuery query = realm.where(Word.class);
            query.equalTo("id", wordId);
            currentWord = (Word) query.findFirst();
            wordList.add(currentWord);
        }
        // Decides whether the zero-level and mark-read buttons act or only show the cannot-use
        // dialog. With no word the list is empty and the screen closes below.
        isInLeitner = currentWord != null && WordQueries.isInLeitner(currentWord.getId());
        if (wordList.size() == 0) finish();
    }

    @Override
    public final void onNetworkConnected() {
        // Sets the shared isNetworkConnected flag that the pronounce button checks, and hides the
        // offline icon.
        isNetworkConnected = true;
        noWifiImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onNetworkDisconnected() {
        // Clears the same flag, so the pronounce button shows the no-internet toast, and shows the
        // offline icon.
        isNetworkConnected = false;
        noWifiImage.setVisibility(View.VISIBLE);
    }

    public void close(View view) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The code needs onSetupHook to have filled wordList before the size check below reads it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_review);
        // onSetupHook finishes when the list is empty; nothing below can run then.
        if (wordList.size() == 0) return;
        // Shuts down the executor of the existing text-to-speech helper before replacing it with a
        // fresh one on the application context; the same swap is repeated on every page change.
        textToSpeechInitializer.executor.shutdown();
        textToSpeechInitializer = new TextToSpeechInitializer(getApplicationContext());
        // Set before the adapter and the tour builders, which are given this reference as their
        // activity.
        instance = this;
        linearToolbar.setVisibility(View.GONE);
        microphoneImage = findViewById(R.id.img_microphone);
        sparkBackground = findViewById(R.id.linear_sparkBackground);
        microphoneButton = findViewById(R.id.sparkButton_microphone);
        // The spark button only displays results; it is not clickable and is driven from the
        // pronounce flow and the recognition callbacks.
        microphoneButton.setClickable(false);
        microphoneButton.setEnabled(false);
        microphoneButton.setAnimationSpeed(2f);
        progressBar = findViewById(R.id.progress_completedWords);
        progressBar.setMax(wordList.size());
        // Progress is one-based: position p shows p+1 of wordList.size(). Example: 5 words with
        // currentIndex 2 gives the text 3/5 and a bar at 3 of 5.
        progressBar.setProgress(1);
        progressText = findViewById(R.id.txt_completedWords);
        progressText.setText("1/" + wordList.size());
        if (WordReviewActivity.currentIndex > 0) {
            progressBar.setProgress(WordReviewActivity.currentIndex + 1);
            progressText.setText(WordReviewActivity.currentIndex + 1 + "/" + wordList.size());
        }
        // The adapter gets the same wordList and realm instance that this screen uses.
        adapter = new CardPagerAdapter(wordList, instance, realm);

        viewPager = findViewById(R.id.viewPager_card);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current card alive.
        viewPager.setOffscreenPageLimit(1);
        // Jumps to the start word. The page listener is attached after this call, so
        // onPageSelected does not run for this first position, and the level badge is set up
        // further down instead.
        viewPager.setCurrentItem(WordReviewActivity.currentIndex, true);
        markReadButton = findViewById(R.id.btn_markRead);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                textToSpeechInitializer.executor.shutdown();
                textToSpeechInitializer = new TextToSpeechInitializer(getApplicationContext());
                microphoneButton.setChecked(false);
                microphoneButton.setVisibility(View.INVISIBLE);
                sparkBackground.setVisibility(View.INVISIBLE);
                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                currentWord = wordList.get(position);
                WordQueries.reviewingWordId = currentWord.getId();
                // Level 8 shows only the check mark, -1 only the minus sign, and any other level
                // shows its number, with values below -1 shown as 0. Example: level 3 shows 3,
                // level -5 shows 0.
                switch (currentWord.getLevel()) {
                    case 8:
                        checkMarkImage.setVisibility(View.VISIBLE);
                        minusImage.setVisibility(View.GONE);
                        levelText.setVisibility(View.GONE);
                        break;
                    case -1:
                        checkMarkImage.setVisibility(View.GONE);
                        minusImage.setVisibility(View.VISIBLE);
                        levelText.setVisibility(View.GONE);
                        break;
                    default:
                        checkMarkImage.setVisibility(View.GONE);
                        minusImage.setVisibility(View.GONE);
                        levelText.setVisibility(View.VISIBLE);
                        levelText.setText((currentWord.getLevel() > -1 ? currentWord.getLevel() : 0) + "");
                        break;
                }
                // The index is stored both in currentIndex and in WordListActivity.scrollPosition.
                WordListActivity.scrollPosition = currentIndex = wordList.indexOf(currentWord);

                if (currentWord == null) finish();
                // Progress uses the pager position directly, one-based as in onCreate.
                progressBar.setProgress(position + 1);
                progressText.setText((position + 1) + "/" + wordList.size());
                // Words at level 0 or above get the zero-level label, words at -1 or below the add
                // label; languages other than fa and en keep whatever text was there before.
                if (currentWord.getLevel() > -1) {
                    if (AppSettings.language.equals("fa"))
                        addButton.setText("انتقال به سطح صفر");
                    if (AppSettings.language.equals("en"))
                        addButton.setText("Put In Zero Level");
                } else {
                    if (AppSettings.language.equals("fa"))
                        addButton.setText("افزودن به لایتنر");
                    if (AppSettings.language.equals("en"))
                        addButton.setText("Add To Leitner");
                }
                // With automatic pronunciation on, each newly selected word is passed to
                // speakDelayed.
                if (AppSettings.autoPronounce)
                    speakDelayed(currentWord.getWord());

            }
        });
        RelativeLayout pronounceButton = findViewById(R.id.relative_pronounce);
        pronounceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three exclusive cases: offline shows a toast, online without speech support
                // shows the Google app dialog, and online with speech support runs the
                // pronunciation check.
                if (!isNetworkConnected)
                    Toast.makeText(WordReviewActivity.this, getLocalizedString(G.context, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();
                if (!isSpeechAvailable && isNetworkConnected) showGoogleAppDialog();
                if (isSpeechAvailable && isNetworkConnected) {
                    // Resets the spark button to its unchecked look before a new attempt.
                    microphoneButton.setChecked(false);
                    microphoneButton.playAnimation();
                    sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    checkRecordPermission();
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    pronounceDialog = new AlertDialog.Builder(WordReviewActivity.this).create();
                    ViewGroup mainView = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_pronounce, null, false);
                    messageDialog.setView(mainView);
                    Button btn_finishPronunciation = mainView.findViewById(R.id.btn_finishPronunciation);
                    btn_finishPronunciation.setOnClickListener(new FinishPronounceListener(WordReviewActivity.this));
                    messageDialog.show();
                    messageDialog.setOnCancelListener(new DismissCancelListener(WordReviewActivity.this));
                    // Listening uses the recognizer and the recognizer intent created in the most
                    // recent onResume.
                    speechRecognizer.startListening(recognizerIntent);
                    speechRecognizer.setRecognitionListener(new RecognitionListener() {
                        @Override
                        public void onReadyForSpeech(Bundle params) {
                        }
                        @Override
                        public void onBeginningOfSpeech() {
                        }
                        @Override
                        public void onRmsChanged(float rmsdB) {
                        }
                        @Override
                        public void onBufferReceived(byte[] buffer) {
                        }
                        @Override
                        public void onEndOfSpeech() {
                            // Closes the listening dialog once the speaker stops, if it is still
                            // showing.
                            if (messageDialog.isShowing())
                                messageDialog.dismiss();
                        }
                        @Override
                        public void onError(int error) {
                            // Any recognizer error shows the deaf icon with red backgrounds on
                            // both layers.
                            microphoneButton.setActiveImage(R.drawable.ic_deaf_white);
                            microphoneButton.setChecked(true);
                            microphoneButton.playAnimation();
                            sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                            micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                        }
                        @Override
                        public void onResults(Bundle results) {
                            // Every candidate phrase is split on spaces and lowercased into one
                            // flat list, so a match in any alternative counts. Example: results
                            // [the apple, an apple pie] give [the, apple, an, apple, pie], and the
                            // word Apple matches.
                            ArrayList<String> results_recognition = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                            List<String> final_answer = new ArrayList<>();
                            for (String s : results_recognition) {
                                String[] split = s.split(" ");
                                for (String ss : split) {
                                    final_answer.add(ss.toLowerCase());
                                }
                            }
                            // A match shows a green check, a miss a maroon cross; an empty result
                            // resets the button to its idle green and blue look.
                            if (final_answer.size() > 0) {
                                if (final_answer.contains(currentWord.getWord().toLowerCase())) {
                                    microphoneButton.setActiveImage(R.drawable.ic_check_mark_green);
                                    microphoneButton.setChecked(true);
                                    microphoneButton.playAnimation();
                                    sparkBackground.setBackgroundResource(R.drawable.bg_orange_gradient_round_button);
                                    micBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                } else {
                                    microphoneButton.setActiveImage(R.drawable.ic_cross_maroon);
                                    microphoneButton.setChecked(true);
                                    microphoneButton.playAnimation();
                                    sparkBackground.setBackgroundResource(R.drawable.bg_orange_gradient_round_button);
                                    micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                                }
                            } else {
                                microphoneButton.setChecked(false);
                                microphoneButton.playAnimation();
                                sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                            }
                        }
                        @Override
                        public void onPartialResults(Bundle partialResults) {
                        }
                        @Override
                        public void onEvent(int eventType, Bundle params) {
                        }
                    });
                }
            }
        });
        // These views are found after the listeners above were attached, but before any of those
        // callbacks can run.
        micBackground = findViewById(R.id.linear_micBackground);
        noWifiImage = findViewById(R.id.img_noWifi);
        checkMarkImage = findViewById(R.id.img_checkMark);
        minusImage = findViewById(R.id.img_minus);
        levelText = findViewById(R.id.txt_leitnerLevelCurrent);
        // Same badge rules as onPageSelected, applied once to the start word because that listener
        // does not fire for it.
        switch (currentWord.getLevel()) {
            case 8:
                checkMarkImage.setVisibility(View.VISIBLE);
                minusImage.setVisibility(View.GONE);
                levelText.setVisibility(View.GONE);
                break;
            case -1:
                checkMarkImage.setVisibility(View.GONE);
                minusImage.setVisibility(View.VISIBLE);
                levelText.setVisibility(View.GONE);
                break;
            default:
                checkMarkImage.setVisibility(View.GONE);
                minusImage.setVisibility(View.GONE);
                levelText.setVisibility(View.VISIBLE);
                levelText.setText(currentWord.getLevel() > -1 ? currentWord.getLevel() + "" : 0 + "");
                break;
        }

        addButton = findViewById(R.id.btn_addToLeitner);
        // Outside the Leitner box both action buttons are greyed out; their clicks then only open
        // the cannot-use dialog.
        if (!isInLeitner) {
            addButton.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
            markReadButton.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
            markReadButton.setTextColor(Color.GRAY);
            addButton.setTextColor(Color.GRAY);
        }
        // Starts with the English label and overrides it only for fa, so every language other than
        // fa shows English here.
        if (currentWord.getLevel() > -1) {
            addButton.setText("Put In Zero Level");
            if (AppSettings.language.equals("fa"))
                addButton.setText("انتقال به سطح صفر");
        } else {
            addButton.setText("Add To Leitner");
            if (AppSettings.language.equals("fa"))
                addButton.setText("افزودن به لایتنر");
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current word is written back with level 0 and review time 0.
                if (isInLeitner) {
                    realm.beginTransaction();
                    Word word = currentWord;
                    word.level = 0;
                    word.nextReviewTime = 0L;
                    // The cached status is updated together with the stored one, so filters that
                    // read wordLevels, such as the -1 filter on setup, see the new value.
                    WordQueries.wordLevels.put(word.id, word.level);
                    realm.copyToRealmOrUpdate(word);
                    realm.commitTransaction();
                    // Example: with 5 cards, current 4 equals getCount() - 1, so the screen
                    // finishes after the write.
                    int current = viewPager.getCurrentItem();
                    if (current == adapter.getCount() - 1)
                        finish();
                    // Moves to the next card. The page listener then redraws everything for that
                    // word.
                    viewPager.setCurrentItem(current + 1, true);
                    // Flags that stored word data was changed on this screen.
                    isWordDataChanged = true;
                } else {
                    showCannotUseLeitnerDialog(WordReviewActivity.this);
                }
            }
        });
        markReadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like the add button, writes only when isInLeitner is true and otherwise shows
                // the cannot-use dialog.
                if (isInLeitner) {
                    Realm.getDefaultInstance().beginTransaction();
                    Word word = currentWord;
                    // Same write as the add button, but with level 8 and a very large review
                    // time.
                    word.level = 8;
                    word.nextReviewTime = Long.valueOf("999999999999999");
                    WordQueries.wordLevels.put(word.id, word.level);
                    realm.copyToRealmOrUpdate(word);
                    realm.commitTransaction();
                    // On the last card the screen finishes; otherwise the pager moves one card on
                    // and the page listener redraws the badges.
                    int current = viewPager.getCurrentItem();
                    if (current == adapter.getCount() - 1)
                        finish();
                    viewPager.setCurrentItem(current + 1, true);
                    isWordDataChanged = true;
                } else {
                    showCannotUseLeitnerDialog(WordReviewActivity.this);
                }
            }
        });

        // With automatic pronunciation the first word is spoken after one second.
        if (AppSettings.autoPronounce) {
            final String text = currentWord.getWord();
            delayHandler = new Handler();
            delayHandler.postDelayed(new SpeakTask(text), 1000);
        }

        // Posted to the decor view, so it runs after onCreate returns and the pager has had a
        // chance to create its card pages.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // With no current word the screen finishes; the tour code below may still run and
                // is guarded by the catch.
                if (currentWord == null)
                    finish();
                try {
                    // Each step is singleUse with its own key, so each is shown only once per key;
                    // the sequence plays them in the order they are added, using a 500 ms delay
                    // from the config.
                    ShowcaseConfig tourConfig = new ShowcaseConfig();
                    tourConfig.setDelay(500L);
                    MaterialShowcaseSequence tourSequence = new MaterialShowcaseSequence(instance);

                    Builder putInZeroLevelShowcase = new Builder(instance);
                    putInZeroLevelShowcase.setTarget(addButton);
                    putInZeroLevelShowcase.setContentText(getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_put_in_zero_level));
                    putInZeroLevelShowcase.withRectangleShape();
                    putInZeroLevelShowcase.singleUse("addToLeitnerShowCase");
                    putInZeroLevelShowcase.setShapePadding(tourShapePadding);
                    putInZeroLevelShowcase.setDismissOnTouch(true);
                    putInZeroLevelShowcase.renderOverNavigationBar();

                    tourSequence.addSequenceItem(putInZeroLevelShowcase.build());

                    Builder markAsReadShowcase = new Builder(instance);
                    markAsReadShowcase.setTarget(markReadButton);
                    markAsReadShowcase.setContentText(getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_mark_as_read));
                    markAsReadShowcase.withRectangleShape();
                    markAsReadShowcase.singleUse("markReadShowCase");
                    markAsReadShowcase.setShapePadding(tourShapePadding);
                    markAsReadShowcase.setDismissOnTouch(true);
                    markAsReadShowcase.renderOverNavigationBar();

                    tourSequence.addSequenceItem(markAsReadShowcase.build());

                    Builder checkPronouncationShowcase = new Builder(instance);
                    checkPronouncationShowcase.setTarget(microphoneImage);
                    checkPronouncationShowcase.setContentText(getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_check_pronunciation));
                    checkPronouncationShowcase.withCircleShape();
                    checkPronouncationShowcase.singleUse("checkWordPronunciation");
                    checkPronouncationShowcase.setShapePadding(tourShapePadding);
                    checkPronouncationShowcase.setDismissOnTouch(true);
                    checkPronouncationShowcase.renderOverNavigationBar();

                    tourSequence.addSequenceItem(checkPronouncationShowcase.build());

                    // The current card's view is found by the tag cardView followed by its index,
                    // and its flip button and back speak icon become the last two tour targets.
                    String viewTag = "cardView" + currentIndex;
                    View cardView = viewPager.findViewWithTag(viewTag);
                    Button btn_flipCard = cardView.findViewById(R.id.btn_flipCard);
                    ImageView backSpeak_image = cardView.findViewById(R.id.img_backSpeak);

                    Builder showCardBuilder = new Builder(instance);
                    showCardBuilder.setTarget(btn_flipCard);
                    showCardBuilder.setContentText(getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_show_card));
                    showCardBuilder.withRectangleShape();
                    showCardBuilder.singleUse("showCardShowCase");
                    showCardBuilder.renderOverNavigationBar();
                    showCardBuilder.setShapePadding(tourShapePadding);
                    showCardBuilder.setDismissOnTouch(true);
                    showCardShowcase = showCardBuilder.build();

                    tourSequence.addSequenceItem(showCardShowcase);

                    Builder pronounceShowcase = new Builder(instance);
                    pronounceShowcase.setTarget(backSpeak_image);
                    pronounceShowcase.setContentText(getLocalizedString(WordReviewActivity.this, R.string.tour_word_review_pronounce_word));
                    pronounceShowcase.withCircleShape();
                    pronounceShowcase.renderOverNavigationBar();
                    pronounceShowcase.singleUse("pronounceWordShowCase");
                    pronounceShowcase.setShapePadding(tourShapePadding);
                    pronounceShowcase.setDismissOnTouch(true);

                    tourSequence.addSequenceItem(pronounceShowcase.build());
                    tourSequence.setConfig(tourConfig);
                    tourSequence.start();
                } catch (Exception ignored) {
                }
            }
        });

    }

    @Override
    public final void onDestroy() {
        // Releases the recognizer, when one exists, and closes the realm opened in onSetupHook.
        super.onDestroy();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        realm.close();
    }

    /**
     * A new recognizer and recognition intent are created on every resume, using the web-search
     * language model and the configured speech language. The previous recognizer is destroyed first.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // checkSpeechRecognition runs first, and the microphone icon below reflects the
        // isSpeechAvailable value it leaves.
        checkSpeechRecognition();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.speechLanguage);
        if (!isSpeechAvailable)
            microphoneImage.setImageResource(R.drawable.ic_microphone_disabled);
        else
            microphoneImage.setImageResource(R.drawable.ic_microphone);

        // levelText is static, so its text size is set again on each resume.
        levelText.setTextSize(16);
        // Publishes the current word's id again, as onPageSelected does on each card change.
        WordQueries.reviewingWordId = currentWord.getId();
    }

    /**
     * Opens a dialog holding a WebView that loads Google Translate for the current word, with
     * source language auto and target fa; JavaScript is enabled for the page.
     */
    public void showGoogleTranslate(View view) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        WebView wv = new WebView(this);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.loadUrl("http://translate.google.com/?sl=auto&tl=fa&text=" + currentWord.getWord());
        wv.setWebViewClient(new TranslateWebViewClient(wv));
        alert.setView(wv);
        alert.setNeutralButton(getLocalizedString(G.context, R.string.btn_cancel), new DismissClickListener());
        alert.show();
    }

    // keeps page navigation inside the translate web view
    private class TranslateWebViewClient extends WebViewClient {
        private final WebView webView;

        private TranslateWebViewClient(WebView wv) {
            webView = wv;
        }

        /**
         * Loads every requested URL in the same view and returns true, so links are handled by
         * this view instead of being passed to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    /**
     * Listener for the cancel button; its body is empty because an AlertDialog button already
     * closes the dialog when pressed.
     */
    private class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    }
}

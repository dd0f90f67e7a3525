/*
 * Robolectric tests that drive the app's test screens the way a user does. Each test starts from a
 * reset, signed-in state built in setUp, opens the tests menu from home, picks a test through
 * dialogs and acts on pager pages found by their shown text. Checks read the screens' static and
 * instance state directly: counters, Leitner levels, toasts, spoken text and the chart launched on
 * close. Delays such as page moves and speech are reached by advancing the main looper's clock
 * with idleFor, while TestSupport's click and next only idle or poll it.
 */
package com.selnodex.mehdi.leitner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.ChipGroup;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseTestActivity;
import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;
import com.selnodex.mehdi.leitner.Pages.MixAndMatchTestActivity;
import com.selnodex.mehdi.leitner.Pages.PieChartActivity;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;
import com.selnodex.mehdi.leitner.Pages.TestActivity;
import com.selnodex.mehdi.leitner.Pages.TranslateSentencePToETestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import adapters.ChoicesPagerAdapter;
import data.Word;
import io.realm.Realm;
import settings.AppSettings;

import static com.selnodex.mehdi.leitner.TestSupport.click;
import static com.selnodex.mehdi.leitner.TestSupport.next;
import static com.selnodex.mehdi.leitner.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The test screens (JOBS T1 to T7), opened from the tests menu as a user does. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    /**
     * Filled in setUp with at most four stored words, each put at level 0; tests change fields on
     * these objects before opening the menu so that they qualify, or don't, for a test.
     */
    List<Word> words = new ArrayList<>();
    /**
     * The intent signIn returns; menu() starts it to reach the home screen.
     */
    Intent home;

    /**
     * reset must come before signIn, because signIn needs the server and word store emptied so a
     * new user's catalogue loads fresh.
     */
    @Before
    public void setUp() {
        TestSupport.reset();
        home = TestSupport.signIn();
        // the answer sounds, as the media service would play them
        for (int raw : new int[]{R.raw.correct, R.raw.wrong})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + G.context.getPackageName() + "/" + raw), new ShadowMediaPlayer.MediaInfo(200, 0));
        // four catalogue words in the first Leitner box
        for (Word w : Realm.getDefaultInstance().where(Word.class).findAll())
            if (words.size() < 4) {
                // Box 0 is the starting point the choices tests check against: a right answer in
                // hard mode lifts it to 2, and in the no mode it stays 0.
                w.level = 0;
                words.add(w);
            }
    }

    /** Home -> the tests entry of the bottom bar -> the tests menu. */
    ChoseTestActivity menu() {
        // The home screen is rebuilt from the saved intent, so each menu() call gives a new
        // activity.
        Activity main = TestSupport.start(home);
        click(main, R.id.linear_goToTestActivity);
        // next waits until the tests-entry click has started an activity and sets that activity
        // up, which is the tests menu.
        return next(main);
    }

    /**
     * Callers rely on this being the dialog their last click opened, as Robolectric keeps only the
     * latest.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The pager page that shows the given text (pages beside the current one exist too). */
    static View page(ViewPager pager, String text) {
        // Only attached children are searched, and ViewPager keeps pages beside the current one
        // attached, so a neighbour page can match; the child index is not the page position.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (find(pager.getChildAt(i), text) != null)
                return pager.getChildAt(i);
        // A missing page fails the test here rather than as a NullPointerException in a caller.
        throw new AssertionError("no page shows " + text);
    }

    /**
     * Depth-first, returns the first TextView whose whole text equals the given one. Unlike
     * TestSupport's find it does not skip hidden views, so it also reaches off-screen pages.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        // null when nothing matches; callers that click the result at once then fail with a
        // NullPointerException.
        return null;
    }

    /** Taps the pills of a page in the order of the answer. */
    static void build(View page, String answer) {
        // Words are split on single spaces, and each must show as a pill in chips_pills. A
        // repeated word finds the same first pill both times, so "a b a" taps the first "a" twice.
        for (String pill : answer.split(" "))
            find(page.findViewById(R.id.chips_pills), pill).performClick();
    }

    static void assertChart(Activity test, int slices) {
        // getNextStartedActivity takes the oldest unread start, so the chart must be the first
        // activity the test screen started since it was last read.
        Intent chart = shadowOf(test).getNextStartedActivity();
        assertEquals(PieChartActivity.class.getName(), chart.getComponent().getClassName());
        // chartEntries is static, so it holds whatever the screen that closed last put there.
        assertEquals(slices, BaseActivity.chartEntries.size());
        assertTrue(test.isFinishing());
    }

    @Test
    public void menuSetsTheReviewModeAndRefusesATestWithoutQualifyingWords() {
        // The literal text "null" is what makes these words fail the English-to-English meaning
        // check, so the menu refuses the test.
        for (Word w : words)
            w.englishMeaningHtml = "null";
        ChoseTestActivity menu = menu();
        click(menu, R.id.img_leitner_mode);
        dialog().findViewById(R.id.linear_leitner_mode_hard).performClick();
        // The hard entry sets index 2 both in memory and in the saved preference checked next.
        assertEquals(2, AppSettings.reviewModeIndex);
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(menu).getInt("RefUseChoicesAsLeitnerChoice", 0));

        click(menu, R.id.card_4choices);
        dialog().findViewById(R.id.linear_meaning_test_EToE).performClick();
        assertEquals(menu.getString(R.string.toast_no_fill_In_the_blanks_questions_EtoE), ShadowToast.getTextOfLatestToast());
        // The test-type dialog stays open and no screen starts, so the user can pick another type.
        assertTrue(dialog().isShowing());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void choicesTestCountsAnswersMovesWordsAndShowsTheChart() {
        ChoseTestActivity menu = menu();
        click(menu, R.id.img_leitner_mode);
        dialog().findViewById(R.id.linear_leitner_mode_hard).performClick();
        click(menu, R.id.card_4choices);
        dialog().findViewById(R.id.linear_meaning_test_EToP).performClick();
        ChoicesTestActivity test = next(menu);
        // Type 3 is the value the English-to-Persian entry gives; the number's meaning is not
        // checked here.
        assertEquals(3, BaseActivity.testType);

        // right answer: the word goes up to box 2
        Word first = ChoicesTestActivity.words.get(0);
        View page = page(ChoicesTestActivity.pager, first.getWord());
        // plain is applied because the page shows the meaning without its markup, and find
        // compares exact text.
        find(page, ChoicesPagerAdapter.plain(first.getMeaning())).performClick();
        assertEquals(1, ChoicesTestActivity.correctCount);
        // From box 0 a right answer in hard mode goes to 2, not 1.
        assertEquals(2, first.getLevel());
        // The pager moves on after a delay; advancing the clock by 1000 ms lets that run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, ChoicesTestActivity.pager.getCurrentItem());

        // wrong answer in the hard mode: back to box 0
        Word second = ChoicesTestActivity.words.get(1);
        // A raised level shows that a wrong answer resets the word to 0 rather than just leaving
        // it at 0.
        second.level = 3;
        page = page(ChoicesTestActivity.pager, second.getWord());
        // Any other test word's meaning that this page offers serves as the wrong choice; the loop
        // stops at the first one found.
        for (Word w : ChoicesTestActivity.words)
            if (w != second && find(page, ChoicesPagerAdapter.plain(w.getMeaning())) != null) {
                find(page, ChoicesPagerAdapter.plain(w.getMeaning())).performClick();
                break;
            }
        assertEquals(1, ChoicesTestActivity.wrongCount);
        assertEquals(0, second.getLevel());

        click(test, R.id.btn_close);
        // Two chart entries follow one right and one wrong answer.
        assertChart(test, 2);
    }

    @Test
    public void choicesTestInTheNoModeLeavesTheBoxesAlone() {
        // No review mode is chosen, so the default mode applies, where answers are counted but
        // levels don't change.
        ChoseTestActivity menu = menu();
        click(menu, R.id.card_4choices);
        dialog().findViewById(R.id.linear_meaning_test_EToP).performClick();
        next(menu);
        Word first = ChoicesTestActivity.words.get(0);
        find(page(ChoicesTestActivity.pager, first.getWord()), ChoicesPagerAdapter.plain(first.getMeaning())).performClick();
        assertEquals(1, ChoicesTestActivity.correctCount);
        assertEquals(0, first.getLevel());
    }

    @Test
    public void mixAndMatchPairsWordsAndMeaningsRoundByRound() {
        // A pill count of 4 gives two words and two meanings per round, so the four words make two
        // rounds, shown as "1/2" and "2/2".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("RefMixAndMatchPillsCount", 4).commit();
        ChoseTestActivity menu = menu();
        click(menu, R.id.card_mixAndMatch);
        dialog().findViewById(R.id.linear_meaning_test_EToE).performClick();
        MixAndMatchTestActivity test = next(menu);
        for (int round = 1; round <= 2; round++) {
            assertEquals(round + "/2", test.completedText.getText().toString());
            assertEquals(2, test.wordColumn.getChildCount());
            View word = test.wordColumn.getChildAt(0);
            Word w = (Word) word.getTag();
            // The meaning of the second word, found before any click so it can be used as the
            // wrong match for the first.
            View other = find(test.meaningColumn, ChoicesPagerAdapter.plain(((Word) test.wordColumn.getChildAt(1).getTag()).getEnglishMeaningHtml()));
            word.performClick();
            other.performClick();
            // The first word is tapped again after the wrong match, then matched with its own
            // meaning.
            word.performClick();
            find(test.meaningColumn, ChoicesPagerAdapter.plain(w.getEnglishMeaningHtml())).performClick();
            // A matched word hides but keeps its place, so the second word stays at child index 1.
            assertEquals(View.INVISIBLE, word.getVisibility());
            other = test.wordColumn.getChildAt(1);
            other.performClick();
            find(test.meaningColumn, ChoicesPagerAdapter.plain(((Word) other.getTag()).getEnglishMeaningHtml())).performClick();
        }
        // Each round adds two right matches and one wrong one: 2 rounds give 4 and 2.
        assertEquals(4, test.correctCount);
        assertEquals(2, test.wrongCount);
        assertChart(test, 2);
    }

    @Test
    public void translateTestChecksTheBuiltSentenceSpeaksItAndMovesOn() {
        ChoseTestActivity menu = menu();
        click(menu, R.id.btn_goToTranslateToEnglish);
        TranslateSentencePToETestActivity test = next(menu);
        click(test, R.id.relative_continue);
        // Continuing with no pills placed is refused with a toast and no answer is counted.
        assertEquals(menu.getString(R.string.activity_create_sentence_please_use_all_words), ShadowToast.getTextOfLatestToast());

        Word first = (Word) test.testWords.get(0);
        // The page is found by its shown translation, and the expected answer at index 0 belongs
        // to the first test word.
        build(page(TranslateSentencePToETestActivity.viewPager, ChoicesPagerAdapter.plain(first.getSentenceTranslation())),
                TranslateSentencePToETestActivity.expectedAnswers.get(0));
        click(test, R.id.relative_continue);
        assertEquals(1, test.correctCount);
        assertEquals(View.VISIBLE, test.exampleText.getVisibility());
        // Speech starts after a delay; 700 ms of clock lets it run before the spoken text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(test.displayedSentences.get(0), shadowOf(BaseActivity.textToSpeechInitializer.textToSpeech).getLastSpokenText());
        // The first continue checks the answer; only a second continue moves the pager to the next
        // page.
        click(test, R.id.relative_continue);
        assertEquals(1, TranslateSentencePToETestActivity.viewPager.getCurrentItem());

        click(test, R.id.btn_close);
        assertChart(test, 1);
    }

    @Test
    public void listenAndReorderChecksThePhraseAndScoresAWrongOrder() {
        ChoseTestActivity menu = menu();
        click(menu, R.id.btn_goToListenAndReorder);
        ListenAndReorderPhraseTestActivity test = next(menu);
        click(test, R.id.img_speakSlow);
        // The slow speech is also delayed; 400 ms is enough for it to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(test.sentenceTexts.get(0), shadowOf(BaseActivity.textToSpeechInitializer.textToSpeech).getLastSpokenText());
        String answer = (String) ListenAndReorderPhraseTestActivity.correctAnswers.get(0);
        // Reversing the words builds a wrong order, assuming the answer has more than one word in
        // a non-symmetric order.
        List<String> reversed = new ArrayList<>(Arrays.asList(answer.split(" ")));
        Collections.reverse(reversed);
        View page = null;
        // Pages are matched by their set of pill texts, sorted so order doesn't matter; if several
        // attached pages match, the last one is kept.
        for (int i = 0; i < ListenAndReorderPhraseTestActivity.translatePager.getChildCount(); i++) {
            View child = ListenAndReorderPhraseTestActivity.translatePager.getChildAt(i);
            ChipGroup pills = child.findViewById(R.id.chips_pills);
            List<String> texts = new ArrayList<>();
            for (int j = 0; j < pills.getChildCount(); j++)
                texts.add(((TextView) pills.getChildAt(j)).getText().toString());
            Collections.sort(texts);
            List<String> expected = new ArrayList<>(reversed);
            Collections.sort(expected);
            if (texts.equals(expected))
                page = child;
        }
        build(page, String.join(" ", reversed));
        click(test, R.id.relative_continue);
        assertEquals(1, test.wrongCount);
        // After a wrong answer the example text shows the whole sentence.
        assertEquals(test.sentenceTexts.get(0), test.exampleText.getText().toString());
        click(test, R.id.btn_close);
        assertChart(test, 1);
    }

    @Test
    public void listenAndReorderWithoutPhrasesJustCloses() {
        for (Word w : words)
            w.sentence = "null";
        ChoseTestActivity menu = menu();
        click(menu, R.id.btn_goToListenAndReorder);
        ListenAndReorderPhraseTestActivity test = next(menu);
        assertTrue(test.isFinishing());
    }

    @Test
    public void pronunciationTestGreensTheHeardWordsSkipsAndScores() {
        ComponentName service = new ComponentName("com.google.android.googlequicksearchbox", "Recognizer");
        // A recognition service is registered with its intent filter so SpeechRecognizer finds one
        // to use on this device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        ChoseTestActivity menu = menu();
        click(menu, R.id.btn_goToPronunciationTest);
        // Built through a controller, not next, so the test can drive pause and resume itself.
        ActivityController<PronunciationTestActivity> screen = Robolectric.buildActivity(PronunciationTestActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        PronunciationTestActivity test = screen.get();
        // a pause lets the recognizer go; the resume makes a new one
        SpeechRecognizer paused = test.speechRecognizer;
        // A pause must destroy the recognizer in use; the resume creates a new one, read afresh
        // below.
        screen.pause().resume();
        assertTrue(((ShadowSpeechRecognizer) Shadow.extract(paused)).isDestroyed());

        // the pronounce dialog shows while listening and closes at the end of speech
        click(test, R.id.relative_pronounce);
        assertTrue(test.pronounceDialog.isShowing());
        ShadowSpeechRecognizer recognizer = Shadow.extract(test.speechRecognizer);
        recognizer.triggerOnEndOfSpeech();
        assertFalse(test.pronounceDialog.isShowing());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION,
                new ArrayList<>(Collections.singletonList(G.cleanAnswer(G.formatText(test.words.get(0).getSentence(), false)))));
        recognizer.triggerOnResults(results);
        // Heard words are coloured green, and no uncoloured span is left for a missed word.
        assertTrue(test.phraseHtml.get(0).contains("color:#2AF598"));
        assertFalse(test.phraseHtml.get(0).contains("<span>"));
        assertTrue(test.resultMap.get(0));
        // After a result the pager moves to the next page once 1000 ms pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, test.viewPager.getCurrentItem());

        // Skipping each remaining page ends the test, and the chart then holds one entry.
        for (int i = 1; i < test.words.size(); i++)
            click(test, R.id.linear_skip);
        assertChart(test, 1);
    }

    @Test
    public void billingTestScreenConnectsBuysUnpaidListsNoPurchaseAndGetsAPriceToken() {
        TestActivity test = TestSupport.start(TestActivity.class);
        // The connection callback is posted to the main queue, so idling is needed before the
        // toast appears.
        TestSupport.idle();
        assertEquals(test.getString(R.string.billing_test_connected), ShadowToast.getTextOfLatestToast());
        click(test, R.id.btn_doPurchase);
        // Only the start of the message is fixed; the rest carries the failure's text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(test.getString(R.string.billing_test_purchase_failed)));
        click(test, R.id.btn_queryPurchased);
        // The query lists no purchased products, so the count shown is 0.
        assertEquals(test.getString(R.string.billing_test_purchased, 0), ShadowToast.getTextOfLatestToast());

        click(test, R.id.btn_getDynamicPriceToken);
        // The token arrives from the server on another thread; the toast is waited on until it
        // shows a 36-character token of lowercase hex digits and hyphens.
        waitFor(() -> ShadowToast.getTextOfLatestToast().matches("[0-9a-f-]{36}"));
        // The server keeps per-user data keyed by mobile number and package name; the new token is
        // stored there against the value 0.
        Map<?, ?> tokens = (Map<?, ?>) TestSupport.server().users.get(TestSupport.MOBILE + "@" + G.packageName).store.get("dynamicPriceTokens");
        assertEquals(0, tokens.get(ShadowToast.getTextOfLatestToast()));
    }
}

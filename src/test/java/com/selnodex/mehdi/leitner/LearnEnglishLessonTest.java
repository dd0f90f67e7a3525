/*
 * Runs lesson 514 of unit 51 end to end in LearnEnglishTestActivity under Robolectric. setUp signs
 * in, fakes a speech recognizer, a granted microphone and playable 3-second sounds, marks lessons
 * 511 to 513 finished, downloads 514's files through the unit map and then starts the lesson. The
 * helpers all act on the question page the static pager currently shows: page finds it by tag,
 * find searches it for a view with exact text, tap clicks and idles, type fills its answer box and
 * say feeds a recognizer result. The tests check the page flow, the repeat of a missed page, the
 * stored progress, a sound that fails to load and the tips screen.
 */
package com.selnodex.mehdi.leitner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishLessonHints;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import data.Book;
import data.CategoryProgress;
import data.Word;
import io.realm.Realm;
import settings.AppSettings;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs E2 (the lesson test) and E3 (the lesson's tips), on lesson 514 of the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class LearnEnglishLessonTest {

    /**
     * The lesson activity started at the end of setUp; each test drives it directly.
     */
    private LearnEnglishTestActivity test;

    @Before
    public void setUp() {
        reset();
        // Home screen after signing in; openCategory below launches the unit map from it.
        Activity home = start(signIn());
        // a device with a speech recognizer, a granted microphone and sounds that play
        ComponentName recognizer = new ComponentName("recognizer", "Recognizer");
        // Registering a service under the RecognitionService interface filter lets the speech
        // recognizer lookup find one, so the spoken pages can run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every data source reports a 3000 ms length with no preparation delay, so players prepare
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

        // unit 51's map, its lessons before 514 done; 514's files are downloaded, then it starts
        for (String done : new String[]{"511", "512", "513"})
            AppSettings.categoryProgress.put(done, "t-f");
        // With 511 to 513 stored as finished, the unit map opens with 514 reachable.
        BooksActivity.openCategory(Book.findById("51"), home, false);
        LearnEnglishCategoriesActivity map = next(home);
        RecyclerView units = map.findViewById(R.id.recycler_units);
        // The recycler lays out only the items it shows, so it is scrolled to item 3 and idled
        // before the tagged circle can be found.
        units.scrollToPosition(3);
        idle();
        units.findViewWithTag("ic_category_03").performClick();
        idle();
        assertEquals("514", LearnEnglishCategoriesActivity.currentCategoryId);
        // The first press finds the lesson's files missing and shows a download dialog; confirming
        // it starts the download.
        click(map, R.id.linear_goToLearnEnglishTest);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Blocks until the video file is on disk, so the second press starts the lesson activity
        // instead of asking again.
        waitFor(() -> new File(BaseActivity.downloadsDir + "/listening/cafe514_video").exists());
        click(map, R.id.linear_goToLearnEnglishTest);
        test = next(map);
    }

    private View page() {
        // Only the page tagged with the current index is searched, so the helpers never touch a
        // neighbouring page the pager keeps loaded.
        return LearnEnglishTestActivity.questionPager.findViewWithTag("question" + LearnEnglishTestActivity.currentIndex);
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose whole text
     * equals the argument, or null when none does.
     */
    private View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private void tap(String text) {
        // The text must be on the current page; a null from find fails the test here.
        find(page(), text).performClick();
        idle();
    }

    /**
     * Sets the answer without pressing anything; the next continue press checks it.
     */
    private void type(String text) {
        ((EditText) page().findViewById(R.id.edit_answer)).setText(text);
    }

    private void say(String phrase) {
        // The press creates the recognizer; the results below go to the most recent one, as a
        // one-item list holding the phrase.
        click(test, R.id.relative_pronounce);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrase)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
    }

    /** Checks the answer, then goes on. */
    private void checkAndContinue() {
        // The first press checks the answer, which must be right for the panel assertion to pass;
        // the second press moves to the next page.
        click(test, R.id.linear_continue);
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_rightAnswer).getVisibility());
        click(test, R.id.linear_continue);
    }

    /**
     * Reads a view on the lesson activity itself, not on a question page.
     */
    private String text(int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    @Test
    public void pagesOfEachTypeAreCheckedAWrongAnswerIsRepeatedAndTheDoneLessonIsStored() {
        // 1 choices, with the lesson's sound file: nothing chosen yet, then a wrong choice
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_controls_sound_file).getVisibility());
        click(test, R.id.img_playSoundFile);
        assertTrue(test.isPlaying);
        // With no choice picked, continue only shows the toast and stays on page 1.
        click(test, R.id.linear_continue);
        assertEquals(test.getString(R.string.toast_should_enter_all_choices), ShadowToast.getTextOfLatestToast());
        // "menu" is a wrong choice here: the panel then gives "coffee" as the right answer and the
        // button reads "Got it".
        tap("menu");
        click(test, R.id.linear_continue);
        assertEquals(View.VISIBLE, test.findViewById(R.id.linear_wrongAnswer).getVisibility());
        assertEquals("coffee", text(R.id.txt_wrongAnswer));
        assertEquals("Got it", text(R.id.txt_continue));
        // Twelve pages now: the eleven of the lesson plus page 1 appended again after the miss,
        // which is answered at index 11 further down.
        assertEquals(12, LearnEnglishTestActivity.questions.size());
        click(test, R.id.linear_continue);
        // 2 fill in the blank, 3 definitions, 4 and 5 said aloud
        type("tea");
        checkAndContinue();
        // Definition choices carry the word and its meaning in one label, so the full label is
        // matched.
        tap("menu : منو");
        checkAndContinue();
        say("can I have the menu");
        checkAndContinue();
        say("thank you very much");
        checkAndContinue();
        // 6 typed sentence, 7 dictation with its video, 8 and 9 sentences with alternatives, 10, 11
        type("The bill, please.");
        checkAndContinue();
        assertEquals(View.VISIBLE, test.findViewById(R.id.card_player).getVisibility());
        type("a table for two");
        checkAndContinue();
        type("want");
        checkAndContinue();
        type("may I pay");
        checkAndContinue();
        type("water, please");
        checkAndContinue();
        type("change");
        checkAndContinue();
        // 12 the repeated question, now answered right, ends the lesson
        assertEquals(11, LearnEnglishTestActivity.currentIndex);
        tap("coffee");
        click(test, R.id.linear_continue);
        // On the last page a right answer relabels the button "End test"; the next press ends the
        // lesson.
        assertEquals("End test", text(R.id.txt_continue));
        click(test, R.id.linear_continue);

        // The same state the earlier lessons were given in setUp.
        assertEquals("t-f", AppSettings.categoryProgress.get("514"));
        // Eleven items, matching the lesson's eleven pages rather than the twelve shown.
        assertEquals(11, CategoryProgress.byCategory.get("514").items.size());
        Word coffee = Realm.getDefaultInstance().where(Word.class).equalTo("id", 5141).findFirst();
        // The missed word 5141 is saved with level 0 under lesson 514.
        assertEquals(0, coffee.level);
        assertEquals("514", coffee.categoryId);
        // Ending the lesson hands over to its listening test with the lesson id.
        Intent listening = shadowOf(test).getNextStartedActivity();
        assertTrue(listening.getComponent().getClassName().endsWith("ListeningTestActivity"));
        assertEquals("514", listening.getStringExtra("categoryId"));
        assertTrue(test.isFinishing());
    }

    @Test
    public void aSoundFileThatNoLongerLoadsStaysStoppedAndTheNextPageOpens() {
        // the lesson's sound file no longer loads; the answer sounds still do
        DataSource lessonSound = DataSource.toDataSource(G.context, Uri.parse(BaseActivity.downloadsDir + "/listening/cafe514"));
        // Only the lesson's own sound gets no media info, so it cannot load; answer sounds still
        // get 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(lessonSound) ? null : new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(test, R.id.img_playSoundFile);
        // A failed load leaves isPlaying false instead of marking the sound as playing.
        assertFalse(test.isPlaying);
        // A second press after the failure must not block the page: answering and the two continue
        // presses then reach index 1.
        click(test, R.id.img_playSoundFile);
        tap("menu");
        click(test, R.id.linear_continue);
        click(test, R.id.linear_continue);
        assertEquals(1, LearnEnglishTestActivity.currentIndex);
    }

    @Test
    public void hintsAfterAWrongAnswerShowTheLessonsTips() {
        // A wrong check on page 1, after which the hint button opens the tips screen for the
        // lesson.
        tap("bill");
        click(test, R.id.linear_continue);
        click(test, R.id.relative_hint);
        LearnEnglishLessonHints hints = next(test);
        assertEquals("At the Café", ((TextView) hints.findViewById(R.id.txt_lessonTitle)).getText().toString());
        String tips = ((TextView) hints.findViewById(R.id.txt_lessonHints)).getText().toString();
        // The whole tips text is the failure message, so a miss shows what was rendered.
        assertTrue(tips, tips.contains("It is hot and brown.") && tips.contains("The money you get back."));
    }
}

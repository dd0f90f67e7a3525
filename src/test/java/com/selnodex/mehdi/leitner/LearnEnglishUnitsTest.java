/*
 * Drives the learn-English unit map and the listening and reading screens it leads to, under
 * Robolectric. setUp signs in, drains the home screen's start-up intents and gives every sound a
 * 20-second length; openMap opens a book or unit as the shelf does, finished stores lessons as
 * done, circle picks a lesson circle by list item, row and column, and started drains the intents
 * an activity launched and returns the last. Tests unlock lessons by writing
 * AppSettings.categoryProgress and saving it, then reopen the map and follow the download dialog,
 * the lesson and its listening or reading screen. Assertions read the static state those
 * activities expose.
 */
package com.selnodex.mehdi.leitner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.minibugdev.sheetselection.SheetSelection;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishLessonHints;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestResultActivity;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import data.Book;
import data.Word;
import io.realm.Realm;
import model.AudioFiles;
import settings.AppSettings;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs E1 (the unit map of the learn-English books: the row lessons of book "2", the lessons of
 * unit "51"), E4 (listening and its result) and E5 (reading), on the stand-in's catalogue.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnEnglishUnitsTest {

    /**
     * Static so the static helpers such as openMap can launch from it; setUp assigns it again
     * before each test.
     */
    static Activity home;

    @Before
    public void setUp() {
        reset();
        home = start(signIn());
        // Drains whatever the home screen launched while starting, so later started calls see only
        // the intents a test causes.
        started(home);
        // 20-second sounds leave room for the 5000 ms seek steps checked below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /** Opens a book or unit the way the book shelf does. */
    static LearnEnglishCategoriesActivity openMap(String bookId) {
        BooksActivity.openCategory(Book.findById(bookId), home, false);
        LearnEnglishCategoriesActivity map = next(home);
        // Drains the map's own start-up intents for the same reason.
        started(map);
        return map;
    }

    /** Stores lesson states as finished lessons leave them. */
    static void finished(String... categoryIds) {
        for (String id : categoryIds) {
            // Each id gets the same state string; saveLearnedCategories then persists the whole
            // progress map, not only these ids.
            AppSettings.categoryProgress.put(id, "t-f");
        }
        BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);
    }

    /** The circle in the given row of circles and column of the map's first item. */
    /** The map of book 2 with row 2's reading lesson chosen and its first page's audio downloaded. */
    static LearnEnglishCategoriesActivity openRowTwoReadingDownloaded() {
        // Row 1's three lessons and row 2's first lesson are finished, so circle (0, 2, 1), lesson
        // 21r2c2, can be chosen.
        finished("21r1c1", "21r1c2", "21r1c3", "21r2c1");
        LearnEnglishCategoriesActivity map = openMap("2");
        tap(circle(map, 0, 2, 1));
        click(map, R.id.linear_goToLearnEnglishTest);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed dialog starts the download; waiting for the first page's audio file means
        // a later press on the test button opens the lesson instead of the dialog.
        waitFor(new File(BaseActivity.downloadsDir + "/listening/row2_reading1")::exists);
        return map;
    }

    /**
     * Walks the views: child item of the unit recycler, its rows container, then the row and the
     * column. Children are laid-out views, so item 0 is the first one shown. Row index 0 holds row
     * 1's lessons, 1 holds row 1's game and 2 holds row 2's lessons: (0, 0, 0) is 21r1c1, (0, 1,
     * 0) is the spelling bee stored as 21r1g1, and (0, 2, 1) is 21r2c2.
     */
    static View circle(LearnEnglishCategoriesActivity map, int item, int row, int column) {
        ViewGroup units = map.findViewById(R.id.recycler_units);
        ViewGroup rows = units.getChildAt(item).findViewById(R.id.linear_unitRows);
        return ((ViewGroup) rows.getChildAt(row)).getChildAt(column);
    }

    /**
     * Idling after the click lets posted work such as tooltips and toasts run before the next
     * assertion.
     */
    static void tap(View view) {
        view.performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity started last since the previous call, or null. */
    static Intent started(Activity activity) {
        // Each call empties the shadow's queue of started intents and keeps only the last, so any
        // earlier launches in between are discarded.
        Intent last = null;
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = intent;
        }
        return last;
    }

    @Test
    public void lessonsOpenInOrderWithTheirTooltipAndTheRowGames() {
        LearnEnglishCategoriesActivity map = openMap("2");
        // row 2 waits for row 1
        tap(circle(map, 0, 2, 0));
        // Row index 2 stays locked while row 1 is unfinished: only a toast, and no tooltip.
        assertEquals("Learn the previous lessons first", ShadowToast.getTextOfLatestToast());
        assertFalse(LearnEnglishCategoriesActivity.tooltipShown);

        // Lesson 21r1c1 opens its tooltip, which hides the dialog and hints entries.
        tap(circle(map, 0, 0, 0));
        assertEquals("21r1c1", LearnEnglishCategoriesActivity.currentCategoryId);
        assertTrue(LearnEnglishCategoriesActivity.tooltipShown);
        assertEquals("Lesson 1: words and meanings", text(map, R.id.txt_toolTipTitle));
        assertEquals(View.GONE, map.findViewById(R.id.linear_goToDialog).getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.linear_goToHints).getVisibility());
        // Reviewing the words passes the lesson id as parentCategoryId.
        click(map, R.id.linear_goToReviewWords);
        Intent words = started(map);
        assertEquals(WordListActivity.class.getName(), words.getComponent().getClassName());
        assertEquals("21r1c1", words.getStringExtra("parentCategoryId"));
        // This lesson starts at once, with no download dialog.
        click(map, R.id.linear_goToLearnEnglishTest);
        assertEquals(LearnEnglishTestActivity.class.getName(), started(map).getComponent().getClassName());

        // the finished first row (a third lesson, for a word with extra info) opens its games and the next row
        finished("21r1c1", "21r1c2", "21r1c3");
        // The map is reopened after storing progress; circle (0, 0, 2) is the third lesson,
        // 21r1c3.
        map = openMap("2");
        tap(circle(map, 0, 0, 2));
        assertEquals("Lesson 3: sentences", text(map, R.id.txt_toolTipTitle));
        // Tapping 21r2c1 shows its tooltip; tapping 21r2c2 next moves the selection to it.
        tap(circle(map, 0, 2, 0));
        assertTrue(LearnEnglishCategoriesActivity.tooltipShown);
        tap(circle(map, 0, 2, 1));
        assertEquals("21r2c2", LearnEnglishCategoriesActivity.currentCategoryId);
        // Row index 1 holds row 1's game: its tooltip title is the game's name and the test button
        // launches the game.
        tap(circle(map, 0, 1, 0));
        assertEquals("Spelling bee", text(map, R.id.txt_toolTipTitle));
        click(map, R.id.linear_goToLearnEnglishTest);
        Intent game = started(map);
        assertEquals(SpellingBeeGameActivity.class.getName(), game.getComponent().getClassName());

        // the row game plays the words of the row's lessons and stores its score
        SpellingBeeGameActivity bee = start(game);
        // Twelve words from row 1's lessons. Each is typed letter by letter on the keyboard, whose
        // keys are tagged with their lowercase letter, and the looper is advanced 1100 ms so the
        // work posted with a delay after each word runs.
        assertEquals(12, bee.words.size());
        for (Word word : bee.words) {
            for (char c : word.getWord().toLowerCase().toCharArray()) {
                bee.findViewById(R.id.qwerty_keyboard).findViewWithTag("" + c).performClick();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        // With every word typed right, the score "100" is stored under the game's id 21r1g1 and
        // the game finishes.
        assertEquals("100", AppSettings.categoryProgress.get("21r1g1"));
        assertTrue(bee.isFinishing());
    }

    @Test
    public void unitLessonsAskToTurnOnPronunciationAndHaveTips() {
        AppSettings.categoryProgress.put("512", "d-f");
        BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);
        AppSettings.pronunciationTestsEnabled = false;
        LearnEnglishCategoriesActivity map = openMap("51");

        // a lesson of speaking items only, with pronunciation tests off
        tap(circle(map, 2, 0, 0));
        // List item 2 of unit 51 is lesson 513, made of speaking items only; with pronunciation
        // tests off, tapping it asks first and the tooltip waits for the answer.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(LearnEnglishCategoriesActivity.tooltipShown);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting turns the setting on both in AppSettings and in the stored preferences, and
        // only then shows 513's tooltip.
        assertTrue(AppSettings.pronunciationTestsEnabled);
        assertTrue(BaseActivity.prefs.getBoolean("RefEnablePronunciationTests", false));
        assertTrue(LearnEnglishCategoriesActivity.tooltipShown);
        assertEquals("513", LearnEnglishCategoriesActivity.currentCategoryId);
        assertEquals("Speaking", text(map, R.id.txt_toolTipTitle));
        // This lesson shows the hints entry, which opens LearnEnglishLessonHints.
        click(map, R.id.linear_goToHints);
        assertEquals(LearnEnglishLessonHints.class.getName(), started(map).getComponent().getClassName());
    }

    @Test
    public void theGamesUnitOffersItsGamesOnceAWordIsReviewed() {
        LearnEnglishCategoriesActivity map = openMap("52");
        // With no word reviewed, the games unit's circle only shows a toast.
        click(map, R.id.relative_categoryCircle);
        assertEquals("Review at least one word first", ShadowToast.getTextOfLatestToast());

        // Giving word 33 level 0 inside a Realm transaction counts as reviewing it; the map is
        // reopened so it reads the change.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(Word.class).equalTo("id", 33).findFirst().setLevel(0);
        realm.commitTransaction();
        map = openMap("52");
        click(map, R.id.relative_categoryCircle);
        // The games come up as a dialog list; the "Hangman" entry is found by its text in the
        // dialog's view tree.
        tap(find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), "Hangman"));
        Intent game = started(map);
        assertEquals(HangmanGameActivity.class.getName(), game.getComponent().getClassName());
        // The game gets the unit id as parentCategoryId.
        assertEquals("52", game.getStringExtra("parentCategoryId"));
    }

    @Test
    public void aUnitLessonStartsFromTheMapAndItsListeningWithoutQuestionsJustEnds() {
        LearnEnglishCategoriesActivity map = openMap("51");
        // Lesson 511 is the first circle of unit 51.
        tap(circle(map, 0, 0, 0));
        // the audio book's lesson: its sound is downloaded, then it starts
        click(map, R.id.linear_goToLearnEnglishTest);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new File(BaseActivity.downloadsDir + "/listening/lesson511")::exists);
        click(map, R.id.linear_goToLearnEnglishTest);
        LearnEnglishTestActivity lesson = next(map);
        // Three pages, and the lesson stays open on its first page.
        assertEquals(3, LearnEnglishTestActivity.questions.size());
        assertFalse(lesson.isFinishing());

        // Listening for 511 has no questions: its button reads "End learning", closes the screen
        // and starts nothing after it.
        ListeningTestActivity listening = start(new Intent(map, ListeningTestActivity.class).putExtra("categoryId", "511"));
        assertEquals("End learning", text(listening, R.id.btn_endTest));
        click(listening, R.id.btn_endTest);
        assertTrue(listening.isFinishing());
        assertNull(started(listening));
    }

    @Test
    public void listeningDownloadedFirstIsAnsweredInFullAndGraded() {
        finished("21r1c1", "21r1c2", "21r1c3");
        LearnEnglishCategoriesActivity map = openMap("2");
        // Circle (0, 2, 0) is lesson 21r2c1, open once row 1 is finished.
        tap(circle(map, 0, 2, 0));
        // the lesson's audio is downloaded before it starts
        click(map, R.id.linear_goToLearnEnglishTest);
        // The first press only shows the download dialog; no activity starts.
        assertNull(started(map));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File audio = new File(BaseActivity.downloadsDir + "/listening/row2_dialog2");
        waitFor(audio::exists);
        click(map, R.id.linear_goToLearnEnglishTest);
        assertEquals(LearnEnglishTestActivity.class.getName(), started(map).getComponent().getClassName());

        // the lesson's end hands over to its listening
        ListeningTestActivity listening = start(new Intent(map, ListeningTestActivity.class).putExtra("categoryId", "21r2c1"));
        // Listening is started directly with the lesson id; ending it with questions unanswered
        // only shows a toast.
        click(listening, R.id.btn_endTest);
        assertEquals("Answer all the questions first", ShadowToast.getTextOfLatestToast());
        // a sound that cannot be prepared does not count as playing
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        // With no media info the second item's sound cannot be prepared and playing stays false;
        // with 20-second info restored the same tap plays and makes item 1 current.
        tap((ImageView) ListeningTestActivity.playIcons.get(1));
        assertFalse(ListeningTestActivity.playing);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
        tap((ImageView) ListeningTestActivity.playIcons.get(1));
        assertTrue(ListeningTestActivity.playing);
        assertEquals(1, ListeningTestActivity.currentIndex);
        // Seeking moves 5000 ms a step from 0: forward to 5000, forward to 10000, back to 5000,
        // checked within 500 ms.
        click(listening, R.id.activityImgFastForward);
        click(listening, R.id.activityImgFastForward);
        click(listening, R.id.activityImgFastBackward);
        assertEquals(5000, ListeningTestActivity.playbackPosition, 500);
        // The toggle switches each item's text to its translation.
        click(listening, R.id.img_togglePersian);
        assertEquals("الف: آب سرد است؟ ب: نه، گرم است.", ((TextView) ListeningTestActivity.itemTextViews.get(1)).getText().toString());
        ((SeekBar) listening.findViewById(R.id.seekBar_fontSize)).setProgress(80);
        // The font size is the seek bar's progress plus one: 80 gives 81.
        assertEquals(81, ListeningTestActivity.defaultFontSize);
        // For these three answers the result reads "answered 2 of 3" with grade "C" and two pie
        // slices; ending also stores "d-f" for the lesson.
        clickText(listening, "An apple");
        clickText(listening, "Yes");
        clickText(listening, "Warm");
        click(listening, R.id.btn_endTest);
        assertEquals("d-f", AppSettings.categoryProgress.get("21r2c1"));

        ListeningTestResultActivity result = next(listening);
        assertEquals("answered 2 of 3", text(result, R.id.txt_testResultText));
        assertEquals("C", text(result, R.id.txt_testResultRate));
        assertEquals(2, ((PieChart) result.findViewById(R.id.pie_chart)).getData().getDataSet().getValues().size());
    }

    @Test
    public void listeningOpensAgainAtItsFontSizeAndASoundNotNamedMp3IsNotOffered() {
        // A file name ending in upper-case ".MP3"; the flag checked below shows such a sound is
        // not offered.
        AudioFiles.byCategory.get("511").get(0).fileName = "lesson511.MP3";
        Intent intent = new Intent(home, ListeningTestActivity.class).putExtra("categoryId", "511");
        // Started twice with the same intent; the font size read after the first start must come
        // back unchanged on the second.
        start(intent);
        int size = ListeningTestActivity.defaultFontSize;
        start(intent);
        assertEquals(size, ListeningTestActivity.defaultFontSize);
        assertFalse((Boolean) ListeningTestActivity.audioAvailableFlags.get(0));
    }

    @Test
    public void readingPagesPlayOneSoundAtATimeAndOneThatWontOpenIsNotPlaying() {
        LearnEnglishCategoriesActivity map = openRowTwoReadingDownloaded();
        // the second page reads along the same sound
        AudioFiles.byCategory.get("21r2c2").get(1).fileName = "row2_reading1.mp3";
        // Page 2 was given page 1's file name so both pages play the one downloaded sound.
        ReadingTestActivity reading = start(new Intent(map, ReadingTestActivity.class).putExtra("categoryId", "21r2c2"));
        // Play, pause, move to page 2 and play there: the first page's player ends in the END
        // state, so only one sound plays at a time.
        click(reading, R.id.img_play);
        MediaPlayer first = ReadingTestActivity.mediaPlayer;
        click(reading, R.id.img_play);
        click(reading, R.id.img_next);
        click(reading, R.id.img_play);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Pause page 2's sound, make every source unloadable, then play page 1 again: a player
        // that cannot open leaves isPlaying false.
        click(reading, R.id.img_play);
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        click(reading, R.id.img_prev);
        click(reading, R.id.img_play);
        assertFalse(ReadingTestActivity.isPlaying);
    }

    @Test
    public void readingPagesAnsweredEndWithTheStoredStateAndTheReviewEntry() {
        // the first page's audio is downloaded; the lesson's page of its words hands over to its reading
        LearnEnglishCategoriesActivity map = openRowTwoReadingDownloaded();
        click(map, R.id.linear_goToLearnEnglishTest);
        LearnEnglishTestActivity lesson = next(map);
        // Page 0 is a choice matched by its word-and-meaning label; the continue press checks it.
        tap(find(LearnEnglishTestActivity.questionPager.findViewWithTag("question0"), "fast : تند"));
        click(lesson, R.id.linear_continue);
        // the page has no answer to say: a device's speech service drops the null text, Robolectric's throws
        BaseActivity.delayHandler.removeCallbacksAndMessages(null);
        // With the pending callbacks cleared, the next press leaves the lesson for its reading.
        click(lesson, R.id.linear_continue);
        ReadingTestActivity reading = next(lesson);
        // The label keeps its leading space.
        assertEquals(" reading 1 of 2", text(reading, R.id.txt_currentReading));
        click(reading, R.id.img_play);
        assertTrue(ReadingTestActivity.isPlaying);
        // One forward step moves 5000 ms from the start; the next press on play pauses.
        click(reading, R.id.activityImgFastForward);
        assertEquals(5000, ReadingTestActivity.playbackPosition, 500);
        click(reading, R.id.img_play);
        assertFalse(ReadingTestActivity.isPlaying);
        click(reading, R.id.img_togglePersian);
        TextView body = (TextView) ReadingTestActivity.bodyViews.get(0);
        assertEquals("تام می‌تواند تند بدود. او هر صبح با سگش در پارک می‌دود.", body.getText().toString());
        // Raising the font seek bar to 90 makes the body text larger than before.
        float size = body.getTextSize();
        ((SeekBar) reading.findViewById(R.id.seekBar_fontSize)).setProgress(90);
        assertTrue(body.getTextSize() > size);

        // the reading list goes to page 2, which is answered first
        click(reading, R.id.img_showReadingList);
        // The reading list is a SheetSelection fragment found by its tag; picking page 2's
        // sentence moves to reading 2 of 2.
        SheetSelection sheet = (SheetSelection) reading.getSupportFragmentManager().findFragmentByTag("SheetSelection:TAG");
        tap(find(sheet.getView(), "Sara cannot swim, but she can jump high."));
        assertEquals(" reading 2 of 2", text(reading, R.id.txt_currentReading));
        clickText(reading, "Jump high");
        // Ending here checks the answers on page 2, tagged reading1: the chosen answer's row shows
        // its true mark.
        click(reading, R.id.btn_endTest);
        ViewGroup results = reading.findViewById(R.id.viewPager_reading).findViewWithTag("reading1").findViewById(R.id.linear_questionBoxGroup);
        View picked = (View) find(results, "Jump high").getParent();
        assertEquals(View.VISIBLE, picked.findViewById(R.id.img_choiceTrue).getVisibility());
        // Page 1 is answered and checked too; back on page 2 the button reads "End test", and
        // pressing it finishes and stores "d-f".
        click(reading, R.id.img_prev);
        clickText(reading, "In the park");
        click(reading, R.id.btn_endTest);
        click(reading, R.id.img_next);
        assertEquals("End test", text(reading, R.id.btn_endTest));
        click(reading, R.id.btn_endTest);
        assertTrue(reading.isFinishing());
        assertEquals("d-f", AppSettings.categoryProgress.get("21r2c2"));

        // the map shows the reading for review
        map = openMap("2");
        // Reopened after the reading, lesson 21r2c2 shows the review entry, which starts
        // ReadingTestActivity for the same lesson.
        tap(circle(map, 0, 2, 1));
        assertEquals(View.VISIBLE, map.findViewById(R.id.linear_goToDialog).getVisibility());
        assertEquals("Review the reading", text(map, R.id.txt_reviewDialog));
        click(map, R.id.linear_goToDialog);
        Intent review = started(map);
        assertEquals(ReadingTestActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("21r2c2", review.getStringExtra("categoryId"));
    }

    /**
     * Depth-first search that returns the first TextView, buttons included, whose whole text
     * matches, or null when none does.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

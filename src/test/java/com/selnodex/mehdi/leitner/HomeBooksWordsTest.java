/*
 * Robolectric tests that start from a signed-in MainActivity and cover the home screen, token
 * introduction, book shelves, category lists, word lists, word review cards, the pronunciation
 * check and statistics. Navigation is mostly checked by peeking at the next started intent;
 * TestSupport's next() is used where the following screen's content matters. setLevel writes a
 * word's level to both the Realm object and WordQueries.wordLevels. tapRow finds a view by its
 * visible text and clicks its nearest ancestor that has a click listener. Preferences under
 * "RefReviewedBooks" mark which books count as reviewed.
 */
package com.selnodex.mehdi.leitner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;
import com.selnodex.mehdi.leitner.Pages.MainActivity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import data.Book;
import data.Word;
import data.WordQueries;
import io.realm.Realm;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1, M2 and M4 to M8: home, token introduction, books, category lists, words, statistics. */
@RunWith(RobolectricTestRunner.class)
public class HomeBooksWordsTest {

    private MainActivity main;

    @Before
    public void setUp() {
        reset();
        // isGridView is static and outlives a test, so it is set back to list view before the
        // first screen opens.
        BooksActivity.isGridView = false;
        main = start(signIn());
    }

    /**
     * The first Word stored with this id, or null when none exists.
     */
    private static Word word(int id) {
        return Realm.getDefaultInstance().where(Word.class).equalTo("id", id).findFirst();
    }

    /**
     * Writes the level in two places, on the Realm object and in the WordQueries.wordLevels map,
     * so screens reading either one see the same level.
     */
    private static void setLevel(int id, int level) {
        word(id).level = level;
        WordQueries.wordLevels.put(id, level);
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null.
     * The loop condition also stops at views that are not groups.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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

    /** Taps the list row that shows this text, as a finger on the text would. */
    private static void tapRow(Activity activity, String text) {
        // idle() first lets pending layout run, so rows exist before the search; the climb then
        // stops at the first view, or ancestor, with a click listener.
        idle();
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    private static String startedClass(Activity activity) {
        // The intent is only peeked, not taken, so a later getNextStartedActivity still returns
        // it. The greedy regex strips everything up to the last dot, turning
        // ".Pages.BooksActivity" into "BooksActivity".
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    private static void later(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void homeShowsNewContentRecentBooksAndOpensShelves() {
        // the new content (unit 12) is listed under its book in the "Books" section
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first dialog after sign-in lists new content: the book section shows one book, and
        // the listening section is hidden.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.linear_book).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.linear_listening).getVisibility());
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.recycler_book)).getAdapter().getItemCount());
        dialog.findViewById(R.id.btn_dismissDialog).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Dismissing the dialog is expected to empty Book.newContentBookIds.
        assertTrue(Book.newContentBookIds.isEmpty());

        // back home after a lesson of book 1: its progress, and the tour on the Leitner count
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("RefReviewedBooks", "1").commit();
        // Words 1 and 2 now have levels, so book 1 shows 2/12: two of its 12 words.
        setLevel(1, 0);
        setLevel(2, 8);
        // A fresh MainActivity is started so it reads the new preference; later(200) lets the tour
        // appear.
        MainActivity home = start(new Intent(main, MainActivity.class));
        later(200);
        assertTrue(texts(home).containsAll(Arrays.asList("Essential Words", "2/12",
                home.getString(R.string.tour_main_activity_leitner_count))));
        tapRow(home, "Essential Words");
        assertEquals("CategoryListType1Activity", startedClass(home));
        // Takes the intent peeked above, so the next startedClass sees the next screen opened.
        shadowOf(home).getNextStartedActivity();

        click(home, R.id.card_goToBooks);
        // The shelf buttons set the static selectedBookId: the root book for all books,
        // LISTENING_ID for the listening shelf.
        assertEquals(Book.ROOT_BOOK.bookId, BaseActivity.selectedBookId);
        assertEquals("BooksActivity", startedClass(home));
        shadowOf(home).getNextStartedActivity();
        clickText(home, "Listening");
        assertEquals(Book.LISTENING_ID, BaseActivity.selectedBookId);
        shadowOf(home).getNextStartedActivity();
        click(home, R.id.txt_goToReviewBooks);
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("shouldShowReviewedBooks", false));
    }

    @Test
    public void tokenIntroductionShowsPricesAndOpensProfile() {
        click(main, R.id.txt_tokenIntroduction);
        Activity tokens = next(main);
        assertTrue(texts(tokens).contains("Each token costs 1000, and each coin is worth 50."));
        assertTrue(texts(tokens).contains("Invite a friend and get 10 tokens and 5 coins."));
        click(tokens, R.id.btn_goToProfile);
        assertEquals("ProfileActivity", startedClass(tokens));
        assertTrue(tokens.isFinishing());
    }

    @Test
    public void bookShelfTogglesViewsAndRoutesByListType() {
        // Only book 6 is marked reviewed, so reviewed mode further down lists exactly one book.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("RefReviewedBooks", "6").commit();
        click(main, R.id.card_goToBooks);
        BooksActivity books = next(main);
        // sorted by title, the first book's details under the carousel
        assertTrue(texts(books).containsAll(Arrays.asList("English Course", "Listening, reading and games.")));
        assertEquals(View.VISIBLE, books.findViewById(R.id.linear_earnMoney).getVisibility());
        // The toggle switches the shelf to a grid and hides the details of the book under the
        // carousel.
        click(books, R.id.relative_changeViewType);
        assertEquals(View.GONE, books.findViewById(R.id.linear_bookDetails).getVisibility());
        assertTrue(books.bookRecyclerView.getLayoutManager() instanceof GridLayoutManager);

        // list type 1 (several units): the category list; a single learn-English child: its units
        tapRow(books, "Essential Words");
        // Essential Words has several units, so its intent goes to the category list with
        // parentCategoryId "1".
        Intent intent = shadowOf(books).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("parentCategoryId"));
        assertTrue(intent.getComponent().getClassName().endsWith("CategoryListType1Activity"));
        tapRow(books, "Word Lessons");
        assertEquals("LearnEnglishCategoriesActivity", startedClass(books));

        // the listening shelf: a card book (list type 2), a book of one word list (list type 3) and
        // a book of two lists (list type 1)
        clickText(main, "Listening");
        BooksActivity listening = next(main);
        click(listening, R.id.btn_start_learning);
        assertEquals("CategoryListType2Activity", startedClass(listening));
        shadowOf(listening).getNextStartedActivity();
        tapRow(listening, "Sounds Around Us");
        intent = shadowOf(listening).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().endsWith("WordListActivity"));
        assertEquals("91", intent.getStringExtra("parentCategoryId"));
        tapRow(listening, "Stories");
        assertEquals("CategoryListType1Activity", startedClass(listening));

        // reviewed mode lists the reviewed books only
        click(main, R.id.txt_goToReviewBooks);
        BooksActivity reviewed = next(main);
        assertEquals(1, reviewed.books.size());
        // Reviewed mode hides the view-type toggle, and its token link opens the token
        // introduction.
        assertEquals(View.GONE, reviewed.findViewById(R.id.relative_changeViewType).getVisibility());
        click(reviewed, R.id.txt_tokenIntroduction);
        assertEquals("TokenIntroductionActivity", startedClass(reviewed));
    }

    @Test
    public void categoryListsOpenTheNextLevelOrTheWordList() {
        click(main, R.id.card_goToBooks);
        BooksActivity books = next(main);
        // tapRow matches rows by their text, so it works the same in grid view.
        click(books, R.id.relative_changeViewType);
        tapRow(books, "Essential Words");
        Activity units = next(books);
        assertTrue(texts(units).containsAll(Arrays.asList("Essential Words", "Unit 1: People", "Unit 2: Places")));
        tapRow(units, "Unit 2: Places");
        Activity words = next(units);
        // The word list header joins the book and unit titles with " > ".
        assertTrue(texts(words).contains("Essential Words > Unit 2: Places"));

        // the card book's cards
        clickText(main, "Listening");
        BooksActivity listening = next(main);
        click(listening, R.id.btn_start_learning);
        Activity cards = next(listening);
        tapRow(cards, "At School");
        Activity school = next(cards);
        // The card book's "At School" card opens a list with its words.
        assertTrue(texts(school).containsAll(Arrays.asList("pencil", "lesson")));
    }

    @Test
    public void wordListShowsStatusesOpensCardsAndTours() {
        // Word 2 is put at level 3 and word 3 at level 8; word 1 keeps no level. Rows 0, 1 and 2
        // of unit 1 are then expected to show not read, a Leitner level and finished.
        setLevel(2, 3);
        setLevel(3, 8);
        click(main, R.id.card_goToBooks);
        BooksActivity books = next(main);
        click(books, R.id.relative_changeViewType);
        tapRow(books, "Essential Words");
        Activity units = next(books);
        tapRow(units, "Unit 1: People");
        Activity list = next(units);
        later(300);
        // the tour over the first unread badge
        assertTrue(texts(list).contains(list.getString(R.string.tour_word_list_word_status_unread)));
        RecyclerView rows = list.findViewById(R.id.recycler_wordList);
        View father = rows.findViewHolderForLayoutPosition(1).itemView;
        assertEquals(View.VISIBLE, father.findViewById(R.id.relative_leitnerLevel).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewHolderForLayoutPosition(2).itemView.findViewById(R.id.txt_finished).getVisibility());
        assertEquals(View.VISIBLE, rows.findViewHolderForLayoutPosition(0).itemView.findViewById(R.id.txt_notRead).getVisibility());

        // Row 1 holds word 2, as the intent's wordId shows; the review pager then opens at item 1.
        father.performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals("11", intent.getStringExtra("categoryId"));
        assertEquals("2", intent.getStringExtra("wordId"));
        WordReviewActivity review = start(intent);
        assertEquals(1, WordReviewActivity.viewPager.getCurrentItem());
        // Moving the pager to item 4 sets the static WordListActivity.scrollPosition to 4.
        WordReviewActivity.viewPager.setCurrentItem(4, false);
        assertEquals(4, WordListActivity.scrollPosition);
        review.finish();
    }

    /** The word list of a category, as the category screens open it, and the cards of one word. */
    private WordReviewActivity review(String categoryId, String word) {
        // Starts the word list the way the category screens do, taps the word's row and returns
        // the review screen it started.
        Intent intent = new Intent(main, WordListActivity.class);
        intent.putExtra("parentCategoryId", categoryId);
        Activity list = start(intent);
        tapRow(list, word);
        return next(list);
    }

    @Test
    public void wordReviewAddsToLeitnerMarksReadAndGatesUnboughtBooks() {
        // "mother" is the first of six cards in category 11. later(700) lets the tour for putting
        // a word into level 0 appear.
        WordReviewActivity review = review("11", "mother");
        later(700);
        assertTrue(texts(review).containsAll(Arrays.asList("1/6", review.getString(R.string.tour_word_review_put_in_zero_level))));
        assertEquals(View.VISIBLE, review.findViewById(R.id.img_minus).getVisibility());
        // Adding to Leitner sets level 0 and nextReviewTime 0 on word 1, writes the map and moves
        // the pager to card 2.
        click(review, R.id.btn_addToLeitner);
        assertEquals(0, word(1).level);
        assertEquals(0L, word(1).nextReviewTime);
        assertEquals(Integer.valueOf(0), WordQueries.wordLevels.get(1));
        assertTrue(texts(review).contains("2/6"));
        // Marking word 2 as read sets level 8 and the large nextReviewTime the test expects, and
        // moves reviewingWordId on to word 3.
        click(review, R.id.btn_markRead);
        assertEquals(8, word(2).level);
        assertEquals(999999999999999L, word(2).nextReviewTime);
        assertEquals(3, WordQueries.reviewingWordId);
        // the card: flip shows the meaning, translate opens its dialog
        View card = WordReviewActivity.viewPager.findViewWithTag("cardView2");
        card.findViewById(R.id.btn_flipCard).performClick();
        assertEquals(View.VISIBLE, card.findViewById(R.id.linear_cardBack).getVisibility());
        clickText(review, "Translate");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a word of a book not bought: grey buttons, and the dialog leads to the packages
        WordReviewActivity unbought = review("91", "whisper");
        click(unbought, R.id.btn_addToLeitner);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("Not available"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("BuyPackagesActivity", startedClass(unbought));
        assertEquals(-1, word(901).level);
    }

    @Test
    public void wordReviewWithoutAStartWordOpensTheFirstOrCloses() {
        // a category and no positive word id: the cards from the category's first word
        Intent intent = new Intent(main, WordReviewActivity.class);
        intent.putExtra("categoryId", "11");
        intent.putExtra("wordId", "0");
        WordReviewActivity review = start(intent);
        assertEquals("mother", review.currentWord.getWord());
        assertTrue(texts(review).contains("1/6"));
        review.finish();

        // a category alone with no unread word: the screen closes
        for (Word word : WordQueries.getWordsByCategory("11")) {
            setLevel(word.id, 0);
        }
        intent.removeExtra("wordId");
        assertTrue(Robolectric.buildActivity(WordReviewActivity.class, intent).create().get().isFinishing());
    }

    /** Installs a speech recognition service, as the Google app would. */
    private static void installRecognizer() throws Exception {
        // Registers a component and an intent filter for RecognitionService.SERVICE_INTERFACE in
        // Robolectric's package manager, so SpeechRecognizer can find a service.
        ComponentName service = new ComponentName("speech", "speech.Service");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
    }

    private static Bundle heard(String... phrases) {
        // Builds the results Bundle that triggerOnResults hands to the screen's listener.
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(phrases)));
        return results;
    }

    @Test
    public void pronunciationCheckGivesMatchMissErrorOfflineAndNoRecognizer() throws Exception {
        // no recognizer: the dialog offering the Google app
        WordReviewActivity deaf = review("11", "mother");
        // The dialog already open on arrival is dismissed; with no recognizer, pronounce opens a
        // new dialog and isSpeechAvailable stays false.
        ShadowDialog.getLatestDialog().dismiss();
        click(deaf, R.id.relative_pronounce);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(BaseActivity.isSpeechAvailable);
        deaf.finish();

        installRecognizer();
        WordReviewActivity review = review("11", "mother");
        click(review, R.id.relative_pronounce);
        ShadowSpeechRecognizer recognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // "my Mother" is expected to match "mother", giving a green mic. "other" gives a red mic
        // and an orange spark, and ERROR_NO_MATCH turns the spark red.
        recognizer.triggerOnResults(heard("my Mother"));
        assertEquals(R.drawable.bg_green_gradient_round_button, shadowOf(review.micBackground.getBackground()).getCreatedFromResId());
        click(review, R.id.relative_pronounce);
        recognizer.triggerOnResults(heard("other"));
        assertEquals(R.drawable.bg_red_gradient_round_button, shadowOf(review.micBackground.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.bg_orange_gradient_round_button, shadowOf(review.sparkBackground.getBackground()).getCreatedFromResId());
        click(review, R.id.relative_pronounce);
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(R.drawable.bg_red_gradient_round_button, shadowOf(review.sparkBackground.getBackground()).getCreatedFromResId());

        // offline: a toast and the no-wifi icon
        shadowOf((ConnectivityManager) review.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        review.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(View.VISIBLE, review.findViewById(R.id.img_noWifi).getVisibility());
        click(review, R.id.relative_pronounce);
        assertEquals(review.getString(R.string.activity_base_no_internet_access), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statisticsCountWordsPerLevelForABookOrAll() {
        // Words 1 to 4 get levels 0, 3, 3 and 8, so the book's 12 words count 8 unread, 1 at level
        // 0, 2 at level 3 and 1 at level 8.
        setLevel(1, 0);
        setLevel(2, 3);
        setLevel(3, 3);
        setLevel(4, 8);
        main.findViewById(R.id.linear_goToStatistics).performClick();
        Activity books = next(main);
        tapRow(books, "Essential Words");
        Activity stats = next(books);
        assertTrue(texts(stats).contains("Essential Words (12)"));
        assertEquals(Arrays.asList("8", "1", "2", "1"), Arrays.asList(text(stats, R.id.txt_progressUnread),
                text(stats, R.id.txt_progressLevel0), text(stats, R.id.txt_progressLevel3), text(stats, R.id.txt_progressLevel8)));

        // View all counts every Word in Realm; level 3 still shows 2, since only words 2 and 3
        // have that level.
        clickText(books, books.getString(R.string.btn_view_all));
        Activity all = next(books);
        assertTrue(texts(all).contains("All Words (" + Realm.getDefaultInstance().where(Word.class).count() + ")"));
        assertEquals("2", text(all, R.id.txt_progressLevel3));
    }

    /**
     * Reads the text of the TextView with this id on the given screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Runs Leitner review end to end against a Realm prepared in openLeitnerBooks. Five words are put
 * into Leitner, the books page lists them per book, a review rates them, and each card's stored
 * level and next review time are read back. The pie chart page that follows a review is checked
 * for its counts. Each test starts from the books page kept in the books field. The rate helper
 * lets delayed main-looper work run after every rating before the test goes on.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import data.Word;
import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeitnerTest {
    LeitnerBooksActivity books;

    /** Signs in, puts four words of the first book and one of another book into Leitner, opens the Leitner books. */
    @Before
    public void openLeitnerBooks() {
        TestSupport.reset();
        Intent home = TestSupport.signIn();
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Word word : realm.where(Word.class).findAll()) {
            // && binds tighter than ||, so this picks the category 11 words with id up to 4, plus
            // word 21 wherever it sits. That gives the counts 5, 4 and 1 asserted on the books
            // page.
            if (word.categoryId.equals("11") && word.id <= 4 || word.id == 21) {
                // Level 0 is what puts a word into Leitner here. The loop edits managed Realm
                // objects, so it has to run inside the transaction.
                word.level = 0;
            }
        }
        realm.commitTransaction();
        MainActivity main = TestSupport.start(home);
        TestSupport.click(main, R.id.linear_goToLeitner);
        books = TestSupport.next(main);
    }

    /** L1 and L2: a book's cards rated; levels and review times stored; translate; the chart with the counts. */
    @Test
    public void reviewOneBook() {
        List<String> texts = TestSupport.texts(books);
        assertTrue(texts.contains(books.getString(R.string.activity_leitner_books_all) + " (5)"));
        assertTrue(texts.contains("Essential Words (4)"));
        assertTrue(texts.contains("Word Lessons (1)"));
        ListView list = books.findViewById(R.id.list_leitnerBooks);
        // Row 1 is the first book, with four cards; row 0 is the all-books row, with five.
        list.performItemClick(list.getChildAt(1), 1, 1);
        LeitnerReviewActivity review = TestSupport.next(books);
        assertEquals(4, review.cards.size());

        TestSupport.clickText(review, review.getString(R.string.btn_translate));
        WebView web = (WebView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
        // The translate dialog's WebView must have loaded a URL ending in text= followed by the
        // word on show.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("text=" + review.currentCard.getWord()));

        long now = System.currentTimeMillis();
        // The snapshot is taken before any rating, so cards[0] to cards[3] line up with the four
        // buttons pressed below, as long as the review shows the cards in list order.
        Word[] cards = (Word[]) review.cards.toArray(new Word[0]);
        rate(review, R.id.btn_try_again);
        assertTrue(TestSupport.texts(review).contains(review.getString(R.string.tour_leitner_review_activity_try_again)));
        rate(review, R.id.btn_hard);
        rate(review, R.id.btn_leitnerEasy);
        rate(review, R.id.btn_learned);
        // Try again leaves the card at level 0 with next review time 0, so it stays due.
        assertEquals(0, stored(cards[0]).level);
        assertEquals(0L, stored(cards[0]).nextReviewTime);
        assertEquals(1, stored(cards[1]).level);
        // This counts whole days to the next review, with an hour added before the integer
        // division so that elapsed milliseconds don't round down. For a time of now + 86,400,000 −
        // 5 ms, (86,399,995 + 3,600,000) / 86,400,000 = 1, where without the hour it would be 0.
        assertEquals(1, (stored(cards[1]).nextReviewTime - now + 3600000) / 86400000);
        assertEquals(2, stored(cards[2]).level);
        assertEquals(2, (stored(cards[2]).nextReviewTime - now + 3600000) / 86400000);
        // Learned moves the card straight to level 8.
        assertEquals(8, stored(cards[3]).level);

        PieChartActivity chart = TestSupport.next(review);
        // After the four ratings, the pie dataset is expected to hold four values.
        assertEquals(4, chart.pieChart.getData().getDataSet().getValues().size());
        assertTrue(TestSupport.texts(chart).contains(chart.getString(R.string.activity_chart_pie_chart_word_review_text)));

        // only the due cards come back: the try-again card and the other book's word, not the Easy one
        LeitnerBooksActivity again = TestSupport.start(LeitnerBooksActivity.class);
        assertTrue(TestSupport.texts(again).containsAll(List.of("Essential Words (1)", "Word Lessons (1)")));
        list = again.findViewById(R.id.list_leitnerBooks);
        list.performItemClick(list.getChildAt(0), 0, 0);
        review = TestSupport.next(again);
        // Row 0 is again the all-books row, now holding only the two due cards, with the try-again
        // card first.
        assertEquals(2, review.cards.size());
        assertEquals(cards[0].id, ((Word) review.cards.get(0)).id);
    }

    /** L1: with no card due the Leitner page says so and closes instead of offering an empty row. */
    @Test
    public void noDueCardShowsToastAndCloses() {
        ListView list = books.findViewById(R.id.list_leitnerBooks);
        list.performItemClick(list.getChildAt(0), 0, 0);
        LeitnerReviewActivity review = TestSupport.next(books);
        // Easy on all five cards pushes each card's next review into the future, so none is due
        // afterwards.
        for (int i = 0; i < 5; i++) {
            rate(review, R.id.btn_leitnerEasy);
        }
        // Picks up the page the finished review opens, before the books page is started anew.
        TestSupport.next(review);
        LeitnerBooksActivity again = TestSupport.start(LeitnerBooksActivity.class);
        assertEquals(again.getString(R.string.toast_leitner_no_due_cards), ShadowToast.getTextOfLatestToast());
        assertTrue(again.isFinishing());
    }

    /** L5: leaving the review by Back opens the chart at once with the counts so far. */
    @Test
    public void backOpensChartWithCounts() {
        ListView list = books.findViewById(R.id.list_leitnerBooks);
        list.performItemClick(list.getChildAt(0), 0, 0);
        LeitnerReviewActivity review = TestSupport.next(books);
        // All five Leitner words are due at the start.
        assertEquals(5, review.cards.size());
        rate(review, R.id.btn_hard);
        rate(review, R.id.btn_hard);
        review.onBackPressed();
        PieChartActivity chart = TestSupport.next(review);
        String hard = chart.getString(R.string.activity_chart_pie_chart_label_hard);
        // Only Hard was used, so the counts line holds just that label and 2.
        assertEquals(hard + ": 2", ((android.widget.TextView) chart.findViewById(R.id.txt_chartCounts)).getText().toString());
    }

    /**
     * Clicks a rating button, then moves the main looper's clock 800 ms forward. Work the click
     * posted with a delay therefore runs before the next click or assertion.
     */
    static void rate(LeitnerReviewActivity review, int button) {
        TestSupport.click(review, button);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /**
     * Looks the word up again in the default Realm by id, so assertions see what was committed.
     * findFirst gives null if no word has that id.
     */
    static Word stored(Word card) {
        return Realm.getDefaultInstance().where(Word.class).equalTo("id", card.id).findFirst();
    }
}

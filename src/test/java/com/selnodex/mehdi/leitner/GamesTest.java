/*
 * Robolectric tests that open the games screen from a signed-in home screen and play hangman,
 * spelling bee and word search in Leitner or champ mode. They also check renaming and the
 * high-score screen. setUp calls TestSupport's reset, puts the words of categories "11" and "12"
 * at level 0 in one Realm transaction, then taps through to the games screen. play() walks the
 * mode dialog and, in champ mode, the book list, and stores the started screen in game so
 * stopClocks can cancel its timer. Submitted scores are read back from the test server through
 * GameEndpoints.scores of the signed-in user, which me() returns.
 */
package com.selnodex.mehdi.leitner;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChooseGamesActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;
import com.selnodex.mehdi.leitner.Pages.PieChartActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import backend.GameEndpoints;
import backend.Server;
import data.Book;
import data.Word;
import io.realm.Realm;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs G1 to G5: the games screen, hangman, spelling bee, word search and the high scores. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /**
     * The games screen reached in setUp; rename, play and the high-score tests all start by
     * tapping on it.
     */
    private ChooseGamesActivity games;
    /**
     * The last screen play() started; stopClocks cancels its timer, and a test sets it to null
     * when no game timer ran.
     */
    private Activity game;
    // the book champ play picks
    private String book = "Essential Words";

    /**
     * The word levels are committed before the games screen is reached, so Leitner play finds
     * words at level 0.
     */
    @Before
    public void setUp() {
        // animations off, as a device may have them: the games screen pulses its buttons 100000 times
        ValueAnimator.setDurationScale(0f);
        reset();
        Activity home = start(signIn());
        // the user has reviewed the words of "Essential Words" (book 1)
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Only words of categories "11" and "12" change; every other word keeps the level the test
        // data gave it.
        for (Word word : realm.where(Word.class).findAll()) {
            if (word.categoryId.equals("11") || word.categoryId.equals("12")) {
                word.setLevel(0);
            }
        }
        realm.commitTransaction();
        click(home, R.id.linear_goToGamesActivity);
        games = next(home);
    }

    @After
    public void stopClocks() {
        // the screens are never destroyed here, so their clocks are stopped by hand
        if (game instanceof HangmanGameActivity) {
            ((HangmanGameActivity) game).timer.cancel();
        }
        if (game instanceof SpellingBeeGameActivity) {
            ((SpellingBeeGameActivity) game).timer.cancel();
        }
    }

    /**
     * Moves the main looper's clock forward by ms and runs every posted task that falls due, such
     * as the delay before the next word after a skip.
     */
    private static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The server's record of the signed-in user, looked up under the same key the tests use to
     * reach it.
     */
    private Server.User me() {
        return server().users.get(MOBILE + "@" + G.packageName);
    }

    /**
     * Opens the rename dialog, types into the EditText that is the first child of its view,
     * confirms, then polls until the progress bar is no longer visible, which means the server
     * call has answered.
     */
    private void rename(String name) {
        click(games, R.id.img_changeUserName);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> games.progressBar.getVisibility() != View.VISIBLE);
    }

    /** Taps a game, then a card of the game-mode dialog; champ play picks the book. */
    private <T extends Activity> T play(int gameId, int modeCard) {
        click(games, gameId);
        // Word search shows an extra choice, linear_choosePTOE, before the mode card can be
        // picked.
        if (gameId == R.id.img_goToWordSearchGame) {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.linear_choosePTOE).performClick();
        }
        ShadowAlertDialog.getLatestAlertDialog().findViewById(modeCard).performClick();
        idle();
        Activity next = next(games);
        // Leitner mode opens the game directly, so no book is picked and the started screen is the
        // game itself.
        if (modeCard == R.id.card_chooseLeitnerMode) {
            return (T) (game = next);
        }
        // In champ mode the screen that opened is a StatisticBooksActivity, and the game starts
        // from one of its rows.
        RecyclerView books = next.findViewById(R.id.recycler_statistic_books);
        // the list may be longer than the screen: bring the book's row into view
        for (Object row : ((StatisticBooksActivity) next).bookList) {
            if (((Book) row).title.equals(book)) {
                books.scrollToPosition(((StatisticBooksActivity) next).bookList.indexOf(row));
                later(100);
            }
        }
        // Only rows that are laid out are searched; a row is tapped when any TextView inside it
        // shows the title exactly.
        for (int i = 0; i < books.getChildCount(); i++) {
            if (rowShows(books.getChildAt(i), book)) {
                books.getChildAt(i).performClick();
            }
        }
        // The game started from the book row; idle() lets its first screen settle before the test
        // reads it.
        game = next(next);
        idle();
        return (T) game;
    }

    /**
     * Depth-first search of the view tree that stops at the first TextView whose whole text equals
     * text.
     */
    private static boolean rowShows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (rowShows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View key(Activity game, int page, String tag) {
        // Pages of the view pager are found by the tag "page"+page, not by position, and the key
        // by a tag such as "key_a" inside that page.
        return game.findViewById(R.id.viewPager_hangman_game).findViewWithTag("page" + page).findViewWithTag(tag);
    }

    /** Presses the letters of the hangman word on the page (all of them, or n wrong ones). */
    private static void guess(HangmanGameActivity game, int page, boolean right) {
        // With right true, every letter of the word is pressed once in alphabetical order, so a
        // repeated letter is pressed once. With right false, the first five letters not in the
        // word are pressed. For "pen": a, b, c, d, f.
        String word = game.words.get(page).getWord().toLowerCase();
        int wrong = 0;
        for (char c = 'a'; c <= 'z' && wrong < 5; c++) {
            // The >= binds before ==, so the test compares "letter is in the word" with right.
            if (word.indexOf(c) >= 0 == right) {
                key(game, page, "key_" + c).performClick();
                wrong += right ? 0 : 1;
            }
        }
    }

    @Test
    public void renameOnTheGamesScreen() {
        String welcome = games.getString(R.string.games_activity_welcome_text);
        assertTrue(text(games, R.id.txt_userName).startsWith(welcome));
        // After the rename, the header shows the welcome text, a space and the new name, and the
        // server record holds the name.
        rename("Champion");
        assertEquals(welcome + " Champion", text(games, R.id.txt_userName));
        assertEquals("Champion", me().name);

        Server.User other = new Server.User();
        other.name = "Taken";
        server().users.put("other", other);
        // The expected toast shows that "taken" is refused while another user holds "Taken", and
        // the header keeps the old name.
        rename("taken");
        assertEquals(games.getString(R.string.toast_user_name_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(welcome + " Champion", text(games, R.id.txt_userName));
    }

    @Test
    public void gamesOfABookWithNoPlayableWordClose() {
        // the words of "Listening Cards" are three letters long, too short for champ play
        book = "Listening Cards";
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (Word word : realm.where(Word.class).findAll()) {
            // Every word of category "611" becomes "pen", so the book has no word long enough for
            // champ play.
            if (word.categoryId.equals("611")) {
                word.setWord("pen");
            }
        }
        realm.commitTransaction();
        // Each call returns the screen started from the book row, which is expected to be
        // finishing already.
        assertTrue(play(R.id.img_goToHangmanGame, R.id.card_chooseHighScoreMode).isFinishing());
        assertTrue(play(R.id.img_goToSpellingBeeGame, R.id.card_chooseHighScoreMode).isFinishing());
        // neither game started its clock
        game = null;
    }

    @Test
    public void hangmanWithLeitnerWordsEndsWithTheChart() {
        HangmanGameActivity hangman = play(R.id.img_goToHangmanGame, R.id.card_chooseLeitnerMode);
        // A right guess on page 0 records Correct and shows the word card; skip, then 1200 ms,
        // moves currentIndex to 1.
        guess(hangman, 0, true);
        assertEquals(HangmanGameActivity.WordStatus.Correct, HangmanGameActivity.answerResults.get(0));
        assertEquals(View.VISIBLE, HangmanGameActivity.wordCard.getVisibility());
        click(hangman, R.id.linear_skip);
        later(1200);
        assertEquals(1, hangman.currentIndex);
        // Five wrong letters on page 1 record Wrong; Close then opens the pie chart with two
        // entries, one for each answered word.
        guess(hangman, 1, false);
        assertEquals(HangmanGameActivity.WordStatus.Wrong, HangmanGameActivity.answerResults.get(1));
        clickText(hangman, "Close");
        assertEquals(PieChartActivity.class.getName(), shadowOf(hangman).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, BaseActivity.chartEntries.size());
    }

    @Test
    public void hangmanHintsAndLostWordsEndTheGame() {
        HangmanGameActivity hangman = play(R.id.img_goToHangmanGame, R.id.card_chooseLeitnerMode);
        // Each round uses the page's hint and five wrong letters, then skips; the loop stops once
        // the static score reaches 0 or below, when the game-over dialog is expected.
        for (int page = 0; HangmanGameActivity.score > 0; page++) {
            hangman.findViewById(R.id.viewPager_hangman_game).findViewWithTag("page" + page).findViewById(R.id.btn_hint).performClick();
            guess(hangman, page, false);
            click(hangman, R.id.linear_skip);
            later(1200);
        }
        TextView gameOver = ShadowAlertDialog.getLatestDialog().findViewById(R.id.txt_newHighScore);
        assertEquals(hangman.getString(R.string.game_over_txt), gameOver.getText().toString());
    }

    @Test
    public void hangmanChampScoreIsSubmitted() {
        HangmanGameActivity hangman = play(R.id.img_goToHangmanGame, R.id.card_chooseHighScoreMode);
        // Every page is guessed right and skipped; waitFor polls until the server holds key "1-1",
        // whose value must equal the final score.
        for (int page = 0; page < hangman.words.size(); page++) {
            guess(hangman, page, true);
            click(hangman, R.id.linear_skip);
            later(1200);
        }
        waitFor(() -> GameEndpoints.scores(me()).containsKey("1-1"));
        assertEquals(HangmanGameActivity.score, (int) GameEndpoints.scores(me()).get("1-1"));
    }

    @Test
    public void spellingBeeChampOfABookWithNoLeitnerWordsSubmitsItsScore() {
        // "Word Lessons": none of its words is in Leitner, and they are stored under its map's lessons
        book = "Word Lessons";
        SpellingBeeGameActivity bee = play(R.id.img_goToSpellingBeeGame, R.id.card_chooseHighScoreMode);
        View keyboard = bee.findViewById(R.id.qwerty_keyboard);
        int score = bee.score;
        // A key other than the first word's first letter is pressed: "z" when the word starts with
        // "q", else "q". The assertion expects it to cost 10 points.
        keyboard.findViewWithTag(bee.words.get(0).getWord().startsWith("q") ? "z" : "q").performClick();
        assertEquals(score - 10, bee.score);
        for (int page = 0; page < bee.words.size(); page++) {
            // Each word is typed key by key through the keyboard's letter tags, then later(1100)
            // lets the game move on to the next word.
            for (char c : bee.words.get(page).getWord().toLowerCase().toCharArray()) {
                keyboard.findViewWithTag("" + c).performClick();
            }
            later(1100);
        }
        waitFor(() -> GameEndpoints.scores(me()).containsKey("3-2"));
        assertEquals(bee.score, (int) GameEndpoints.scores(me()).get("3-2"));
    }

    @Test
    public void wordSearchChampScoreIsSubmitted() {
        WordSearchActivity search = play(R.id.img_goToWordSearchGame, R.id.card_chooseHighScoreMode);
        // easy: the clues are the Persian meanings
        assertEquals(search.words.get(0).getMeaning(), ((TextView) search.wordsLayout.getChildAt(0)).getText().toString());
        for (int i = 0; i < search.words.size(); i++) {
            // place holds start row, start column, row step and column step. The word's last cell
            // is start + (length−1)·step, so a five-letter word at {2,3,0,1} ends at cells[2][7].
            // The end cell is tapped first, then the start cell.
            int[] place = search.places.get(i);
            int last = search.words.get(i).getWord().length() - 1;
            search.cells[place[0] + last * place[2]][place[1] + last * place[3]].performClick();
            search.cells[place[0]][place[1]].performClick();
            // a found word shows its card
            assertTrue(WordSearchActivity.bottomSheetShowing);
        }
        waitFor(() -> GameEndpoints.scores(me()).containsKey("2-1"));
        assertEquals(search.score, (int) GameEndpoints.scores(me()).get("2-1"));
    }

    @Test
    public void highScoresShowTheSubmittedScores() {
        Server.User other = new Server.User();
        other.id = 99;
        other.name = "Rival";
        server().users.put("rival", other);
        // Rival holds 500 on "1-1"; the user holds 200 on "1-1" and 100 on "3-1", and the expected
        // total is 300.
        GameEndpoints.scores(other).put("1-1", 500);
        GameEndpoints.scores(me()).put("1-1", 200);
        GameEndpoints.scores(me()).put("3-1", 100);
        me().name = "Me";
        click(games, R.id.img_speak);
        HighScoresActivity scores = next(games);
        waitFor(() -> scores.progressBar.getVisibility() != View.VISIBLE);
        assertEquals("300", text(scores, R.id.txt_userScore));
        assertTrue(texts(scores).toString(), texts(scores).contains("1. Rival   500"));
        assertTrue(texts(scores).contains("2. Me   300"));
        Spinner books = scores.findViewById(R.id.spinner_bookSelector);
        // Spinner positions match the indices of scores.books, so the position of the book with id
        // "1" is selected.
        for (int i = 0; i < books.getCount(); i++) {
            if (scores.books.get(i).id.equals("1")) {
                books.setSelection(i);
            }
        }
        idle();
        // The pager jumps to page 3 without a smooth scroll; the user's score shown there is
        // expected to be 100.
        scores.viewPager.setCurrentItem(3, false);
        idle();
        assertEquals("100", text(scores, R.id.txt_userScore));
    }

    @Test
    public void highScoresFailureShowsTheErrorDialog() {
        // With the server down, the high-score screen must show the shared message dialog and
        // leave its progress bar INVISIBLE, not GONE.
        serverDown();
        click(games, R.id.img_speak);
        HighScoresActivity scores = next(games);
        waitFor(() -> BaseActivity.messageDialog != null && BaseActivity.messageDialog.isShowing());
        assertEquals(View.INVISIBLE, scores.progressBar.getVisibility());
    }
}

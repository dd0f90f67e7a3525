/*
 * Robolectric tests that sign in, open the home screen and drive the shared page frame: drawer,
 * bottom bar, backup and restore, logout, word search and word card, score dialog, language and
 * font, back handling and connectivity. Helpers read and change words in the Realm database, read
 * the next started intent, and pump the main looper so queued work finishes before each assertion.
 */
package com.selnodex.mehdi.leitner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.Server;
import data.Word;
import io.realm.Realm;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The frame every page shares (jobs B1 to B11) and the contact page (M3), run from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * Holds the home screen each test starts from; tests that change words or preferences start a
     * fresh MainActivity so the new values show.
     */
    private MainActivity home;

    /**
     * Resets the shared test state first, then starts the home screen from the intent signIn()
     * returns.
     */
    @Before
    public void setUp() {
        reset();
        home = start(signIn());
    }

    private static Word word(String text) {
        // Finds a word by exact, case-sensitive text; findFirst gives null when none exists, so
        // callers that dereference it throw on an unknown word.
        return Realm.getDefaultInstance().where(Word.class).equalTo("word", text, io.realm.Case.SENSITIVE).findFirst();
    }

    /**
     * Level 0 puts a word in the Leitner box; the tests below treat -1 as outside it.
     */
    private static void toLeitner(String... texts) {
        for (String text : texts) {
            word(text).level = 0;
        }
    }

    /**
     * Consumes the next started-activity intent and returns its class name, or null if nothing was
     * started; two calls in a row therefore see two different starts.
     */
    private String nextScreen(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Runs the drawer's slide to its end, as the frames of a real screen would. */
    private void settleDrawer() {
        // Forty steps of 25 ms advance the clock one second, calling computeScroll after each step
        // so the drawer's scroller moves frame by frame.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            home.drawerLayout.computeScroll();
        }
    }

    /**
     * Calls idle() first so a pending fragment transaction commits before the lookup; the cast is
     * unchecked, and an unknown tag gives null.
     */
    private <T extends Fragment> T sheet(String tag) {
        idle();
        return (T) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void contactPageOpensFromTheDrawerAndEachIconSendsItsIntent() {
        click(home, R.id.linear_menu);
        settleDrawer();
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        click(home, R.id.linear_contactUs);
        ContactUsActivity contact = start(shadowOf(home).getNextStartedActivity());
        assertEquals("App version 1.36", ((TextView) contact.findViewById(R.id.txt_appVersion)).getText().toString());
        // Each contact icon must start an intent whose data string matches the exact link or
        // number format.
        click(contact, R.id.img_appDeveloperWhatsApp);
        assertEquals("https://wa.me/+989000000002/?text=", shadowOf(contact).getNextStartedActivity().getDataString());
        click(contact, R.id.img_appTranslatorTelegram);
        assertEquals("http://telegram.me/example_translator", shadowOf(contact).getNextStartedActivity().getDataString());
        click(contact, R.id.img_appTranslatorPhoneCall);
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:09000000001", call.getDataString());
        // no app takes the link: the app-missing dialog
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // checkActivities(true) makes Robolectric refuse intents that no activity handles, so this
        // click reaches the app's failure path and its message dialog.
        click(contact, R.id.img_appDeveloperTelegram);
        assertTrue(BaseActivity.messageDialog.isShowing());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndActions() {
        int[] entries = {R.id.linear_goToSettings, R.id.linear_profile, R.id.linear_goToStatistics,
                R.id.linear_buyPackages, R.id.linear_goToGamesActivity};
        Class<?>[] screens = {SettingsActivity.class, ProfileActivity.class, StatisticBooksActivity.class,
                BuyPackagesActivity.class, ChooseGamesActivity.class};
        // Clicks each drawer entry in turn; it must start the screen at the same index, so both
        // arrays must keep the same length and order.
        for (int i = 0; i < entries.length; i++) {
            click(home, entries[i]);
            assertEquals(screens[i].getName(), nextScreen(home));
        }
        assertEquals(4, BaseActivity.selectedGame);
        click(home, R.id.linear_shareApp);
        Intent share = shadowOf(home).getNextStartedActivity();
        // The share entry wraps its SEND intent in EXTRA_INTENT, so the action is read from inside
        // it.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(home, R.id.linear_updateApp);
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        click(home, R.id.linear_menu);
        settleDrawer();
        click(home, R.id.linear_closeButton);
        settleDrawer();
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertFalse(home.isFinishing());
        Context app = RuntimeEnvironment.getApplication();
        // Marks the home tour as seen in the showcase library's preferences so the reset entry has
        // something to clear.
        app.getSharedPreferences(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.PREFS, 0).edit().putBoolean("mainActivityShowCase", true).commit();
        click(home, R.id.linear_resetTour);
        assertTrue(app.getSharedPreferences(uk.co.deanwild.materialshowcaseview.MaterialShowcaseView.PREFS, 0).getAll().isEmpty());
    }

    @Test
    public void bottomBarUnlocksLeitnerAtOneWordAndTestsAtFour() {
        click(home, R.id.linear_goToLeitner);
        assertEquals(string(R.string.toast_no_words_in_leitner), ShadowToast.getTextOfLatestToast());
        assertNull(nextScreen(home));
        toLeitner("mother");
        // Starts home again after the change so the counter and the entries' checks read the new
        // Leitner words.
        home = start(MainActivity.class);
        assertEquals("1", ((TextView) home.findViewById(R.id.txt_leitnerCount)).getText().toString());
        click(home, R.id.linear_goToLeitner);
        assertEquals(LeitnerBooksActivity.class.getName(), nextScreen(home));
        click(home, R.id.linear_goToTestActivity);
        assertEquals(string(R.string.toast_leitner_at_least_4_words_needed), ShadowToast.getTextOfLatestToast());
        // Mother plus these three give the four Leitner words that unlock the tests.
        toLeitner("father", "friend", "teacher");
        home = start(MainActivity.class);
        click(home, R.id.linear_goToTestActivity);
        assertEquals(ChoseTestActivity.class.getName(), nextScreen(home));
    }

    @Test
    public void backupSendsTheLeitnerWordsAndGetBackupRestoresThem() throws Exception {
        // Moves father to level 3 so the restored value can be told apart from the level 0 that
        // mother keeps.
        toLeitner("mother", "father");
        word("father").level = 3;
        click(home, R.id.linear_backUpLeitner);
        Server.User user = server().users.values().iterator().next();
        // Backup runs asynchronously, so the test polls until the server holds both words and then
        // the success toast appears.
        waitFor(() -> user.words.length() == 2);
        waitFor(() -> string(R.string.toast_backup_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getLong("RefLastBackUpDataDate", 0) > 0);

        // Takes father out of the box; the restore must bring level 3 back from the server's copy.
        word("father").level = -1;
        click(home, R.id.linear_getLeitnerBackUp);
        waitFor(() -> word("father").level == 3);
        waitFor(() -> BaseActivity.linearLogout.isEnabled());

        // With the server down, a restore ends in the generic toast and leaves the get-backup
        // entry enabled for another try.
        serverDown();
        click(home, R.id.linear_getLeitnerBackUp);
        waitFor(() -> string(R.string.toast_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BaseActivity.linearGetBackUp.isEnabled());
    }

    @Test
    public void overdueBackupPromptBacksUp() {
        toLeitner("mother");
        // Stores a last backup three days before now, read by the home screen on resume.
        PreferenceManager.getDefaultSharedPreferences(home).edit()
                .putLong("RefLastBackUpDataDate", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).commit();
        // the last backup time is read on a page's resume; the next home asks
        start(MainActivity.class);
        home = start(MainActivity.class);
        AlertDialog prompt = null;
        // Finds the prompt among all shown dialogs by its neutral button's localized label; if
        // none matches, prompt stays null and the click below throws.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL).getText()
                    .toString().equals(BaseActivity.getLocalizedString(home, R.string.btn_back_up))) {
                prompt = (AlertDialog) dialog;
            }
        }
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Server.User user = server().users.values().iterator().next();
        waitFor(() -> user.words.length() == 1);
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        click(home, R.id.linear_logout);
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The token is stored as an empty string rather than removed, because the default "x"
        // would show if the key were gone.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(home).getString("RefLoginToken", "x"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean("RefAppShouldDownloadBackupData", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void searchSuggestsWordsAndOpensTheWordCard() {
        home.searchWordInput.setText("mot");
        // Suggestions arrive asynchronously, so the test waits for exactly one.
        waitFor(() -> home.wordAdapter.getCount() == 1);
        assertEquals("mother", home.wordAdapter.getItem(0));
        // Calls the suggestion list's click listener directly for position 0, passing null views.
        home.searchWordInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        app.playback.WordCardBottomSheet card = sheet("searchBottomSheet");
        assertEquals("mother", card.wordText.getText().toString());
    }

    @Test
    public void wordCardSpeaksAddsToLeitnerAndOffersTheUnboughtBook() {
        // Capitalised, plural and punctuated input must still open the card for "mother".
        home.new WordPopupBridge().showWordPopUp("Mothers.");
        app.playback.WordCardBottomSheet card = sheet("addToCartBottomSheet");
        assertEquals("mother", card.wordText.getText().toString());
        assertEquals("مادر", card.meaningText.getText().toString());
        // Advancing the clock one second lets the queued speech run before the spoken text is read
        // back.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("mother", shadowOf(BaseActivity.textToSpeechInitializer.textToSpeech).getLastSpokenText());
        card.addToLeitnerIcon.performClick();
        assertEquals(0, word("mother").level);
        assertEquals("0", card.levelText.getText().toString());
        card.getView().findViewById(R.id.img_go_to_show_card).performClick();
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(WordReviewActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("" + word("mother").id, review.getStringExtra("wordId"));

        // For kitchen, adding offers a purchase instead; accepting opens the package shop while
        // the word stays at -1.
        home.new WordPopupBridge().showWordPopUp("kitchen");
        card = sheet("addToCartBottomSheet");
        card.addToLeitnerIcon.performClick();
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BuyPackagesActivity.class.getName(), nextScreen(home));
        assertEquals(-1, word("kitchen").level);
    }

    @Test
    public void tappedWordIsLookedUpWithoutItsSuffix() {
        // The suffix is stripped, so "Walked" selects walk's id; an unknown word only shows a
        // toast.
        home.new WordPopupBridge().showWordPopUp("Walked");
        assertEquals(word("walk").id, data.WordQueries.currentWordId);
        home.new WordPopupBridge().showWordPopUp("xyzzy");
        assertEquals(string(R.string.toast_no_word_matches_selection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scoreDialogShowsTheServersAnswerAndResendsAfterAFailure() {
        // Starting with the server down makes the first submit fail, so the dialog shows the error
        // text and the resend control.
        serverDown();
        BaseActivity.selectedGame = 1;
        BaseActivity.submitGameScore("1", 1, 50);
        waitFor(() -> BaseActivity.relativeResendScore.isShown());
        assertEquals(string(R.string.toast_something_went_wrong), BaseActivity.txtNewHighScore.getText().toString());
        BaseActivity.relativeResendScore.findViewById(R.id.img_resendScore).performClick();
        waitFor(() -> BaseActivity.txtNewHighScore.getText().toString().contains("50"));
        assertFalse(BaseActivity.relativeResendScore.isShown());

        // Leaving for the high scores closes this dialog and finishes home; the next submit must
        // build a new dialog instead of reusing it.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        first.findViewById(R.id.img_goToHighScores).performClick();
        idle();
        assertFalse(first.isShowing());
        assertEquals(HighScoresActivity.class.getName(), nextScreen(home));
        assertTrue(home.isFinishing());
        home = start(MainActivity.class);
        BaseActivity.submitGameScore("1", 1, 60);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> BaseActivity.txtNewHighScore.getText().toString().contains("60"));

        BaseActivity.showTimesUpDialog("Time is up");
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.img_goToHighScores).performClick();
        assertEquals(HighScoresActivity.class.getName(), nextScreen(home));
        assertTrue(home.isFinishing());
    }

    @Test
    public void recentBookImageIsDownloadedIntoThePackageImages() {
        // A reviewed book 1 makes the rebuilt home screen download that book's image as
        // packageImages/book1.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("RefReviewedBooks", "1").commit();
        home = start(MainActivity.class);
        File image = new File(BaseActivity.downloadsDir + "/packageImages/book1");
        waitFor(image::exists);
    }

    @Test
    public void languageFontScaleDoubleBackAndNetworkState() {
        click(home, R.id.linear_goToSettings);
        SettingsActivity settings = start(shadowOf(home).getNextStartedActivity());
        // Choosing Persian stores "fa", starts the settings screen again and finishes the current
        // one.
        clickText(settings, "فارسی");
        assertEquals("fa", PreferenceManager.getDefaultSharedPreferences(home).getString("RefApplicationLanguage", ""));
        assertEquals(SettingsActivity.class.getName(), nextScreen(settings));
        assertTrue(settings.isFinishing());

        // Font size "10" with the changed flag gives a font scale of 1.6 once the page rebuilds in
        // English.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("RefApplicationLanguage", "en")
                .putBoolean("RefApplicationFontHasChanged", true).putString("RefApplicationFontSize", "10").commit();
        home = next(start(MainActivity.class)); // built in Persian, the page restarts in English
        assertEquals(1.6f, home.getResources().getConfiguration().fontScale, 0.01f);

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the connectivity broadcast makes the page clear
        // isNetworkConnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(home.isNetworkConnected);
        // With double back on, the first press only shows a toast; the second finishes the page.
        home.isDoubleBackEnabled = true;
        home.onBackPressed();
        assertNotNull(ShadowToast.getLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

    }
}

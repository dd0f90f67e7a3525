/*
 * Walks the first-run and sign-in pages in Robolectric: choosing a language, the licence, the
 * splash version check, login with number and referrer, the SMS code screen and the crash handler.
 * Each test starts from TestSupport.reset and reads the default shared preferences to see what the
 * pages stored. Page flow is checked with started, which takes the next activity a page launched,
 * or with TestSupport.next to get the page itself. Server traffic is checked through the paths
 * recorded in server().requests and server().reports.
 */
package com.selnodex.mehdi.leitner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;


import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseLanguageActivity;
import com.selnodex.mehdi.leitner.Pages.LicenceAgreementActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;
import com.selnodex.mehdi.leitner.Pages.SubmitVerificationCodeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;
import data.Book;
import data.Word;
import data.WordQueries;
import io.realm.Realm;
import models.AppRouter;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs S1 to S6: language, licence, splash, login, SMS code, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class StartSignInTest {

    /**
     * The default shared preferences of the test application, where the pages keep their Ref keys.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns the short class name of the next activity the given one started, or null if there is
     * none. getNextStartedActivity removes that entry, so a second call sees the one after it. The
     * short name can carry a package prefix, hence the endsWith checks.
     */
    private String started(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    /**
     * The English path to the splash: pick English, tick the licence, confirm, and return the
     * splash page that opens.
     */
    private SplashScreenActivity agreeAndSplash() {
        ChoseLanguageActivity language = start(ChoseLanguageActivity.class);
        clickText(language, "English");
        LicenceAgreementActivity licence = next(language);
        ((CheckBox) licence.findViewById(R.id.checkBox_licenceAgreement)).setChecked(true);
        click(licence, R.id.btn_confirm);
        return next(licence);
    }

    @Test
    public void languageIsStoredAndAgreedLicenceGoesStraightToSplash() {
        ChoseLanguageActivity language = start(ChoseLanguageActivity.class);
        clickText(language, "فارسی");
        // Picking the Persian label stores the language code fa.
        assertEquals("fa", prefs.getString("RefApplicationLanguage", ""));
        assertTrue(started(language).endsWith("LicenceAgreementActivity"));

        // commit writes synchronously, so the flag is in place before the next page starts.
        prefs.edit().putBoolean("RefAgreedToLicence", true).commit();
        ChoseLanguageActivity again = start(ChoseLanguageActivity.class);
        assertTrue(started(again).endsWith("SplashScreenActivity"));
    }

    @Test
    public void persianPagesShowPersianTextsAndStay() {
        ChoseLanguageActivity language = start(ChoseLanguageActivity.class);
        clickText(language, "فارسی");
        LicenceAgreementActivity licence = next(language);
        assertFalse(licence.isFinishing());
        assertTrue(texts(licence).contains("بازگشت"));
        ((CheckBox) licence.findViewById(R.id.checkBox_licenceAgreement)).setChecked(true);
        click(licence, R.id.btn_confirm);
        // Two steps on: the licence opens the splash, and the splash opens login.
        LoginActivity login = next(next(licence));
        assertFalse(login.isFinishing());
        // Login launched nothing by itself and stays as the current page.
        assertNull(started(login));
        assertTrue(texts(login).containsAll(java.util.List.of("توکن‌های داده شده", "ارسال کد")));
    }

    @Test
    public void licenceMustBeTickedToGoOnAndBackReturnsToLanguage() {
        ChoseLanguageActivity language = start(ChoseLanguageActivity.class);
        clickText(language, "English");
        LicenceAgreementActivity licence = next(language);
        // Confirm with the box unticked only shows the toast.
        click(licence, R.id.btn_confirm);
        assertEquals("Please accept the licence first.", ShadowToast.getTextOfLatestToast());
        assertFalse(licence.isFinishing());
        assertNull(started(licence));

        ((CheckBox) licence.findViewById(R.id.checkBox_licenceAgreement)).setChecked(true);
        click(licence, R.id.btn_confirm);
        assertTrue(prefs.getBoolean("RefAgreedToLicence", false));
        assertTrue(started(licence).endsWith("SplashScreenActivity"));

        // A fresh licence page not reached from a language page; its Back still opens the language
        // page.
        LicenceAgreementActivity other = start(LicenceAgreementActivity.class);
        clickText(other, "Back");
        assertTrue(started(other).endsWith("ChoseLanguageActivity"));
    }

    @Test
    public void splashChecksTheVersionThenOpensLogin() {
        SplashScreenActivity splash = agreeAndSplash();
        LoginActivity login = next(splash);
        // The version check is the first request the splash sends.
        assertEquals("/checkVersion", server().requests.get(0));
        // The count text fills in only after a server reply, so it is awaited before its value is
        // checked.
        waitFor(() -> login.tokenCountText.getText().length() > 0);
        assertEquals("0/1000", login.tokenCountText.getText().toString());
    }

    @Test
    public void splashWithATokenLogsInWithIt() {
        prefs.edit().putString("RefLoginToken", "old-token").putBoolean("RefAgreedToLicence", true).commit();
        SplashScreenActivity splash = start(SplashScreenActivity.class);
        next(splash);
        // With a stored token, the splash's first request is the token login rather than the
        // version check.
        assertEquals("/loginWithToken", server().requests.get(0));
    }

    @Test
    public void olderVersionGetsTheUpdateScreenAndMayContinue() {
        // A server version of 1.40 puts the splash on its update path.
        server().appVersion = "1.40";
        SplashScreenActivity splash = agreeAndSplash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(View.VISIBLE, splash.updateAppLayout.getVisibility());
        assertEquals(View.VISIBLE, splash.continueButton.getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.40 is out.", shadowOf(dialog).getMessage().toString());
        // The negative button is the continue choice here: it opens login.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(started(splash).endsWith("LoginActivity"));

        // The neutral button of the same dialog opens the download URL built from server().url.
        // After that, the app is expected to send /backupUserWords.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent download = shadowOf(splash).getNextStartedActivity();
        assertEquals(server().url + "/download", download.getDataString());
        waitFor(() -> server().requests.contains("/backupUserWords"));
    }

    @Test
    public void crucialUpdateHasNoContinue() {
        server().appVersion = "1.40";
        server().updateIsCrucial = true;
        SplashScreenActivity splash = agreeAndSplash();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A crucial update hides Continue on the page and keeps the dialog's negative button from
        // showing.
        assertEquals(View.GONE, splash.continueButton.getVisibility());
        assertNotEquals(View.VISIBLE, ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void anAppTheServerDoesNotServeGetsTheErrorDialog() throws Exception {
        // The catalogue names a different package, which leads to the error dialog awaited below.
        server().catalogue.put("packageName", "another.app");
        agreeAndSplash();
        waitFor(() -> "The server cannot serve this app now. Please try later.".equals(dialogMessage()));
    }

    @Test
    public void aServerErrorOffersTryAgain() {
        serverDown();
        SplashScreenActivity splash = agreeAndSplash();
        waitFor(() -> splash.tryAgainLayout.getVisibility() == View.VISIBLE);
        click(splash, R.id.btn_tryAgain);
        next(splash);
        // The retry is the second recorded request, after the failed first one.
        assertEquals("/checkVersion", server().requests.get(1));
    }

    @Test
    public void offlineSplashShowsDisconnectedAndSendsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService("connectivity");
        // With no active network the device counts as offline, so the splash must send no request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity splash = agreeAndSplash();
        idle();
        assertEquals(View.VISIBLE, splash.disconnectedLayout.getVisibility());
        assertEquals(View.GONE, splash.loadingProgress.getVisibility());
        assertTrue(server().requests.isEmpty());
    }

    @Test
    public void loginChecksTheNumberAndTheReferrer() {
        LoginActivity login = next(agreeAndSplash());
        // An empty number and a five-digit number both get the format toast, and neither reaches
        // the referrer check.
        click(login, R.id.btn_login);
        assertEquals("Enter a mobile number like 09121234567.", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_mobileNumber, "12345");
        click(login, R.id.btn_login);
        assertEquals("Enter a mobile number like 09121234567.", ShadowToast.getTextOfLatestToast());
        assertFalse(server().requests.contains("/checkReferrerCode"));

        type(login, R.id.edt_mobileNumber, MOBILE);
        // Code 999 belongs to no user on the server, so login stops with the toast.
        type(login, R.id.edt_referrerCode, "999");
        click(login, R.id.btn_login);
        waitFor(() -> "No user has this referrer code.".equals(ShadowToast.getTextOfLatestToast()));

        // An empty referrer skips the check, leading to the code page with operation login and the
        // number saved.
        type(login, R.id.edt_referrerCode, "");
        click(login, R.id.btn_login);
        SubmitVerificationCodeActivity code = next(login);
        assertEquals("login", code.operation);
        assertEquals(MOBILE, prefs.getString("RefMobileNumber", ""));
    }

    @Test
    public void codeScreenRejectsEmptyAndWrongCodes() {
        LoginActivity login = next(agreeAndSplash());
        type(login, R.id.edt_mobileNumber, MOBILE);
        click(login, R.id.btn_login);
        SubmitVerificationCodeActivity code = next(login);
        // The countdown shows 179 when the code page opens.
        assertEquals("179", code.counterText.getText().toString());

        clickText(code, "Continue");
        // The message starts with a newline, and the assertion includes it.
        assertEquals("\nEnter the verification code.", dialogMessage());
        type(code, R.id.edt_verificationCode, "1");
        clickText(code, "Continue");
        // A wrong code leaves the page open after the error.
        waitFor(() -> "The code is wrong.".equals(dialogMessage()));
        assertFalse(code.isFinishing());
    }

    @Test
    public void theServersCodeSignsInWithTheUsersWordsAndCatalogue() throws Exception {
        Server.User user = new Server.User();
        user.id = 2001;
        // The server keys users by the mobile number joined with @ and the app package name.
        user.mobile = MOBILE + "@" + G.packageName;
        user.name = "sara";
        user.macAddress = "another-device";
        // One saved word entry. The asserts expect it to restore word 1 at level 3 and leave one
        // word in WordQueries.allWords.
        user.words = new JSONArray().put(new JSONObject().put("a", 1).put("b", 3).put("c", 0).put("d", 0));
        server().users.put(user.mobile, user);

        Intent home = signIn();
        assertEquals("com.selnodex.mehdi.leitner.Pages.MainActivity", home.getComponent().getClassName());
        assertEquals(user.token, prefs.getString("RefLoginToken", ""));
        assertEquals("sara", BaseActivity.pendingUserName);
        assertEquals(3, Realm.getDefaultInstance().where(Word.class).equalTo("id", 1).findFirst().getLevel());
        assertEquals(1, WordQueries.allWords.size());
        // Every word in the server's words array is stored in Realm.
        assertEquals(server().array("words").length(), Realm.getDefaultInstance().where(Word.class).count());
        assertEquals("Essential Words", Book.findById("1").title);
        assertEquals(2, Book.findById("1").getChildren().size());
        assertEquals(1, AppRouter.getSession().loginState);
        // the number was used on another device, so the code moved it to this one
        assertTrue(server().requests.contains("/submitVerificationCodeResetMacAddressAndLogin"));
    }

    @Test
    public void crashIsStoredRestartsAtLanguageAndIsReportedOnce() {
        ChoseLanguageActivity language = start(ChoseLanguageActivity.class);
        SecurityManager manager = System.getSecurityManager();
        // Turns System.exit into a SecurityException, so the handler's exit ends this call rather
        // than the test JVM. checkPermission allows everything, so other checks, and putting the
        // old manager back, still pass.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
        try {
            // Calls the installed default handler directly, as a crash on this thread would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the handler ends the process");
        } catch (SecurityException e) {
            // The handler exits with status 10.
            assertEquals("exit 10", e.getMessage());
        } finally {
            System.setSecurityManager(manager);
        }
        assertTrue(prefs.getBoolean("RefAppCrashed", false));
        assertTrue(prefs.getString("RefCrashReport", "").contains("boom"));
        // After the crash, the handler starts the language page afresh.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(restart.getComponent().getClassName().endsWith("ChoseLanguageActivity"));

        prefs.edit().putBoolean("RefAgreedToLicence", true).commit();
        // The first splash after a crash sends the stored report and clears RefAppCrashed.
        next(start(SplashScreenActivity.class));
        waitFor(() -> !prefs.getBoolean("RefAppCrashed", true));
        assertTrue(server().reports.get(0).contains("boom"));
        // A second splash sends no report, so reports still holds just one.
        next(start(SplashScreenActivity.class));
        assertEquals(1, server().reports.size());
    }

    /**
     * Reads the message text of the latest dialog from android.R.id.message. Returns null when no
     * dialog has been shown or the dialog has no such view.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}

package com.selnodex.mehdi.leitner;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ChoseLanguageActivity;
import com.selnodex.mehdi.leitner.Pages.LicenceAgreementActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Server;
import data.Book;
import data.WordQueries;
import handlers.ImageDownloadThread;
import io.realm.Realm;
import settings.AppSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shared test helper: the backend stand-in and a signed-in user.
 *
 * - TestSupport.reset() (call it in @Before): starts the stand-in server once (it sets the system
 *   property leitner.server), forgets its users, empties the word store and the shared caches,
 *   and reports the network as connected. Preferences are reset by Robolectric.
 * - TestSupport.signIn() picks English, agrees to the licence and signs a new user in through the app's own
 *   screens (login, SMS code from the server, verification), so the catalogue and the user's
 *   words are loaded; it returns the home intent the app started.
 * - start(class) / start(intent) set an activity up; next(activity) sets up the activity it
 *   started last; click(activity, id), clickText(activity, text) (for buttons bound in the
 *   layout) and type(activity, id, text) act on its views; texts(activity) lists the visible texts;
 *   waitFor(condition) runs the main looper until the condition holds (server replies arrive on
 *   other threads); server() is the stand-in (its users, catalogue and version); serverDown()
 *   fails its next request.
 */
public final class TestSupport {

    public static final String MOBILE = "09121234567";

    public static Server server() {
        return Server.start();
    }

    public static void reset() {
        server().reset();
        // the application was made before the server started: point it at the server
        G.baseUrl = server().url;
        G.siteUrl = server().url;
        Realm.getDefaultInstance().deleteAll();
        WordQueries.init(Realm.getDefaultInstance());
        WordQueries.currentWordId = 0;
        WordQueries.reviewingWordId = 0;
        Book.newContentBookIds.clear();
        AppSettings.reviewedBooks = "";
        AppSettings.categoryProgress.clear();
        BaseActivity.loginToken = "";
        BaseActivity.serverAppVersion = "";
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Signs MOBILE in through the licence, login and code screens; returns the home intent. */
    public static Intent signIn() {
        ChoseLanguageActivity language = start(ChoseLanguageActivity.class);
        clickText(language, "English");
        LicenceAgreementActivity licence = next(language);
        ((CheckBox) licence.findViewById(R.id.checkBox_licenceAgreement)).setChecked(true);
        click(licence, R.id.btn_confirm);
        while (shadowOf(licence).getNextStartedActivity() != null) ;
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.edt_mobileNumber, MOBILE);
        click(login, R.id.btn_login);
        Activity code = next(login);
        type(code, R.id.edt_verificationCode, smsCode(MOBILE));
        clickText(code, "Continue");
        waitFor(code::isFinishing);
        return shadowOf(code).getNextStartedActivity();
    }

    /** The code the server made for the number (and printed to its log). */
    public static String smsCode(String mobile) {
        return server().users.get(mobile + "@" + G.packageName).smsCode;
    }

    public static <T extends Activity> T start(Class<T> activityClass) {
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> activityClass = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the activity to start another one, then sets that one up. */
    public static <T extends Activity> T next(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        android.content.SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(activity);
        if (prefs.getBoolean("RefAppCrashed", false) && started[0].getComponent().getClassName().endsWith("ChoseLanguageActivity")) {
            throw new AssertionError("the app crashed: " + prefs.getString("RefCrashReport", ""));
        }
        return start(started[0]);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Clicks the visible view that shows this text. */
    public static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"");
        }
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views, in screen order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the images still downloading finish, then fails the next request with HTTP 503. */
    public static void serverDown() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ImageDownloadThread));
        server().outage = 1;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }
}

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.ChoseLanguageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.selnodex.mehdi.leitner.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a user would, with the backend stand-in in-process:
 * mvn -B test -Dtest=StartApp
 * Language, licence, splash, a mobile number, the SMS code from the server, home; each screen's
 * name and visible texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        reset();
        Activity screen = show(start(ChoseLanguageActivity.class));
        clickText(screen, "English");
        screen = show(next(screen));
        ((CheckBox) screen.findViewById(R.id.checkBox_licenceAgreement)).setChecked(true);
        click(screen, R.id.btn_confirm);
        Activity splash = show(next(screen));
        screen = next(splash);
        idle();
        show(screen);
        type(screen, R.id.edt_mobileNumber, MOBILE);
        click(screen, R.id.btn_login);
        screen = show(next(screen));
        System.out.println("(the SMS code is in the server's log: " + smsCode(MOBILE) + ")");
        type(screen, R.id.edt_verificationCode, smsCode(MOBILE));
        clickText(screen, "Continue");
        Activity code = screen;
        waitFor(code::isFinishing);
        Intent home = shadowOf(code).getNextStartedActivity();
        show(start(home));
    }

    private static Activity show(Activity activity) {
        idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : texts(activity)) {
            text = text.replace('\n', ' ').trim();
            System.out.println("   " + (text.length() > 100 ? text.substring(0, 100) + "..." : text));
        }
        return activity;
    }
}

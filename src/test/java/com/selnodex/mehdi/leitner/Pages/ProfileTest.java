package com.selnodex.mehdi.leitner.Pages;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** P1: rename (ok, taken), bank number saved, claim tokens (ok, invalid), copy the code. */
    @Test
    public void profileJobs() throws Exception {
        Server.User other = LPTestSupport.signIn("09120000001");
        Server.User user = LPTestSupport.signIn("09120000002");
        user.tokens = 150;
        BaseActivity.retryCount = 150;
        ProfileActivity profile = LPTestSupport.open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.linear_profile);

        rename(profile, "Sara");
        LPTestSupport.waitFor(() -> profile.userNameText.getText().toString().endsWith("Sara"));
        assertTrue(profile.userNameText.getText().toString().endsWith("Sara"));
        assertEquals("Sara", user.name);
        rename(profile, other.name);
        LPTestSupport.waitFor(() -> profile.getString(R.string.toast_user_name_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Sara", user.name);

        ((EditText) profile.findViewById(R.id.edt_shebaOwnerName)).setText("Sara Ahmadi");
        ((EditText) profile.findViewById(R.id.edt_shebaNumber)).setText("123456789012345678901234");
        assertEquals("123456789012345678901234", BaseActivity.prefs.getString("RefUserShebaNumber", ""));

        ((EditText) profile.findViewById(R.id.edt_tokenAmount)).setText("120");
        profile.claimCoinsButton.performClick();
        LPTestSupport.waitFor(() -> user.tokens == 30);
        LPTestSupport.waitFor(() -> profile.tokenCountText.getText().toString().equals("30"));
        assertEquals("30", profile.tokenCountText.getText().toString());

        // the server refuses an amount above the balance it holds
        BaseActivity.retryCount = 200;
        ((EditText) profile.findViewById(R.id.edt_tokenAmount)).setText("150");
        profile.claimCoinsButton.performClick();
        LPTestSupport.waitFor(() -> profile.getString(R.string.toast_user_token_amount_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(profile.getString(R.string.toast_user_token_amount_not_valid), ShadowToast.getTextOfLatestToast());
        assertEquals(30, user.tokens);

        profile.findViewById(R.id.img_copyToClipboard).performClick();
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(user.id + "", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** P1 failure: a token the server does not know gives the error dialog. */
    @Test
    public void renameFailureShowsErrorDialog() throws Exception {
        // the server no longer knows the app's token
        LPTestSupport.signIn("09120000003").token = "expired";
        ProfileActivity profile = LPTestSupport.open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.linear_profile);
        rename(profile, "Nobody");
        LPTestSupport.waitFor(() -> BaseActivity.messageDialog != null && BaseActivity.messageDialog.isShowing());
        assertTrue(BaseActivity.messageDialog.isShowing());
        assertEquals(View.INVISIBLE, profile.changeUserNameProgress.getVisibility());
    }

    static void rename(ProfileActivity profile, String name) {
        profile.findViewById(R.id.img_changeUserName).performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(name);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
    }
}

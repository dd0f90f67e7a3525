/*
 * Covers the profile page against the Server object from TestSupport.server(): renaming, the bank
 * number field, token claims, copying the user code, and the spent and received token lists.
 * signIn in @Before resets state, signs in and keeps two things: the open profile page, and the
 * server-side user matched by BaseActivity.loginToken. Each test can then change the server's copy
 * and check the page and the record side by side. Answers from the server are awaited with
 * TestSupport.waitFor before anything is asserted.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    ProfileActivity profile;
    Server.User user;

    @Before
    public void signIn() {
        TestSupport.reset();
        MainActivity home = TestSupport.start(TestSupport.signIn());
        // The server-side record of the signed-in user. Tests set its fields to steer the server's
        // answers and read them to see what the app sent.
        user = TestSupport.server().userByToken(BaseActivity.loginToken);
        TestSupport.click(home, R.id.linear_profile);
        profile = TestSupport.next(home);
    }

    /** P1: rename (ok, taken), bank number saved, claim tokens (ok, invalid), copy the code. */
    @Test
    public void profileJobs() {
        Server.User other = new Server.User();
        other.name = "Taken";
        // A second user already named Taken makes the later rename to Taken clash.
        TestSupport.server().users.put("other", other);
        rename("Sara");
        // endsWith is used because the name text can hold more than the bare name.
        TestSupport.waitFor(() -> profile.userNameText.getText().toString().endsWith("Sara"));
        assertEquals("Sara", user.name);
        rename("Taken");
        TestSupport.waitFor(() -> profile.getString(R.string.toast_user_name_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        // The refused rename leaves the name from the first rename on the server.
        assertEquals("Sara", user.name);

        TestSupport.type(profile, R.id.edt_shebaOwnerName, "Sara Ahmadi");
        TestSupport.type(profile, R.id.edt_shebaNumber, "123456789012345678901234");
        // The number is written to preferences as it is typed; no save step is needed.
        assertEquals("123456789012345678901234", BaseActivity.prefs.getString("RefUserShebaNumber", ""));

        // the app's balance is 200 while the server holds 150 for the user
        user.tokens = 150;
        BaseActivity.userTokens = 200;
        TestSupport.type(profile, R.id.edt_tokenAmount, "180");
        TestSupport.click(profile, R.id.btn_claimCoins);
        // 180 is under the app's 200 but over the server's 150, so the claim is refused and the
        // server balance stays at 150.
        TestSupport.waitFor(() -> profile.getString(R.string.toast_user_token_amount_not_valid).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(150, user.tokens);
        TestSupport.type(profile, R.id.edt_tokenAmount, "120");
        TestSupport.click(profile, R.id.btn_claimCoins);
        // 120 fits both balances, so the page shows 200 − 120 = 80 and the server keeps 150 − 120
        // = 30.
        TestSupport.waitFor(() -> profile.tokenCountText.getText().toString().equals("80"));
        assertEquals(30, user.tokens);

        TestSupport.click(profile, R.id.img_copyToClipboard);
        ClipboardManager clipboard = (ClipboardManager) profile.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the user's numeric id turned into a string.
        assertEquals(user.id + "", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /** P1 failure: a token the server no longer knows gives the error dialog. */
    @Test
    public void renameFailureShowsErrorDialog() {
        // Changing the server's token for this user leaves the app's token unknown to the server,
        // so the rename call fails.
        user.token = "expired";
        rename("Nobody");
        TestSupport.waitFor(() -> BaseActivity.messageDialog.isShowing());
        assertEquals(View.INVISIBLE, profile.changeUserNameProgress.getVisibility());
        assertTrue(profile.userNameText.getText().toString().endsWith(BaseActivity.pendingUserName));
    }

    /**
     * Opens the rename dialog, types into the first child of its custom view (which must be the
     * EditText) and confirms with the positive button. The outcome arrives later, so callers wait
     * for it.
     */
    void rename(String name) {
        TestSupport.click(profile, R.id.img_changeUserName);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** P2: the spent list after a claim, shown on retry after a failure; the received list of a referral. */
    @Test
    public void tokenLists() throws Exception {
        ((JSONArray) user.store.computeIfAbsent("spentTokens", key -> new JSONArray()))
                .put(new JSONObject().put("token_amount", 120).put("sheba_number", "123456789012345678901234"));
        // The spent list already holds one 120-token entry. This friend's referrer is the user's
        // id as text, which puts the friend in the user's received list.
        Server.User friend = new Server.User();
        friend.name = "Friend";
        friend.referrer = "" + user.id;
        friend.token = "signed-in";
        TestSupport.server().users.put("friend", friend);

        // With the server down, the first fetch fails and the try-again layout shows. The test
        // then expects the retry through btn_fetchData to list the one seeded entry.
        TestSupport.serverDown();
        TestSupport.click(profile, R.id.btn_showAllSpentTokes);
        TokenSpentDetailsActivity spent = TestSupport.next(profile);
        TestSupport.waitFor(() -> spent.tryAgainLayout.getVisibility() == View.VISIBLE);
        TestSupport.click(spent, R.id.btn_fetchData);
        TestSupport.waitFor(() -> spent.recyclerView.getChildCount() == 1);
        assertEquals("120", ((TextView) spent.recyclerView.getChildAt(0).findViewById(R.id.txt_tokenAmount)).getText().toString());

        TestSupport.click(profile, R.id.btn_tokenDistributionDetail);
        TokenDistributionDetailActivity received = TestSupport.next(profile);
        TestSupport.waitFor(() -> received.recyclerView.getChildCount() == 1);
        // The received row shows the referred user's name.
        assertEquals("Friend", ((TextView) received.recyclerView.getChildAt(0).findViewById(R.id.txt_tokenDetail)).getText().toString());
    }

    /** P2: a user with no claims sees the empty state. */
    @Test
    public void noClaimsShowsEmptyState() {
        TestSupport.click(profile, R.id.btn_showAllSpentTokes);
        TokenSpentDetailsActivity spent = TestSupport.next(profile);
        // With no spentTokens stored for the user, the spent page shows the no-transactions
        // layout.
        TestSupport.waitFor(() -> spent.noTransactionsLayout.getVisibility() == View.VISIBLE);
    }
}

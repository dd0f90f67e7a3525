package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TokenListsTest {

    /** P2: the spent list after a claim, retry after a failure; the received list of a referral. */
    @Test
    public void tokenLists() throws Exception {
        Server.User user = LPTestSupport.signIn("09130000001");
        user.tokens = 300;
        LPTestSupport.post("/spendTokens", "Authorization=" + user.token + "&token_amount=120&sheba_number=123456789012345678901234&sheba_owner_name=Sara");
        LPTestSupport.post("/checkReferrerCode", "mobile_number=09130000002&referrer_code=" + user.id);
        Server.User friend = LPTestSupport.signIn("09130000002");
        LPTestSupport.signIn("09130000001");
        ProfileActivity profile = LPTestSupport.open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.linear_profile);

        String token = user.token;
        user.token = "expired";
        TokenSpentDetailsActivity spent = LPTestSupport.open(profile, R.id.btn_showAllSpentTokes);
        LPTestSupport.waitFor(() -> spent.tryAgainLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, spent.tryAgainLayout.getVisibility());
        user.token = token;
        spent.fetchButton.performClick();
        LPTestSupport.waitFor(() -> spent.recyclerView.getChildCount() == 1);
        assertEquals("120", ((TextView) spent.recyclerView.getChildAt(0).findViewById(R.id.txt_tokenAmount)).getText().toString());

        TokenDistributionDetailActivity received = LPTestSupport.open(profile, R.id.btn_tokenDistributionDetail);
        LPTestSupport.waitFor(() -> received.recyclerView.getChildCount() == 1);
        assertEquals(friend.name, ((TextView) received.recyclerView.getChildAt(0).findViewById(R.id.txt_tokenDetail)).getText().toString());
    }

    /** P2: a user with no claims sees the empty state. */
    @Test
    public void noClaimsShowsEmptyState() throws Exception {
        LPTestSupport.signIn("09130000003");
        ProfileActivity profile = LPTestSupport.open(Robolectric.buildActivity(SettingsActivity.class).setup().get(), R.id.linear_profile);
        TokenSpentDetailsActivity spent = LPTestSupport.open(profile, R.id.btn_showAllSpentTokes);
        LPTestSupport.waitFor(() -> spent.noTransactionsLayout.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, spent.noTransactionsLayout.getVisibility());
    }
}

package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.TestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Server;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TokenListsTest {
    ProfileActivity profile;
    Server.User user;

    @Before
    public void signIn() {
        TestSupport.reset();
        MainActivity home = TestSupport.start(TestSupport.signIn());
        user = TestSupport.server().userByToken(BaseActivity.loginToken);
        TestSupport.click(home, R.id.linear_profile);
        profile = TestSupport.next(home);
    }

    /** P2: the spent list after a claim, shown on retry after a failure; the received list of a referral. */
    @Test
    public void tokenLists() throws Exception {
        ((JSONArray) user.store.computeIfAbsent("spentTokens", key -> new JSONArray()))
                .put(new JSONObject().put("token_amount", 120).put("sheba_number", "123456789012345678901234"));
        Server.User friend = new Server.User();
        friend.name = "Friend";
        friend.referrer = "" + user.id;
        friend.token = "signed-in";
        TestSupport.server().users.put("friend", friend);

        TestSupport.server().outage = 1;
        TestSupport.click(profile, R.id.btn_showAllSpentTokes);
        TokenSpentDetailsActivity spent = TestSupport.next(profile);
        TestSupport.waitFor(() -> spent.tryAgainLayout.getVisibility() == View.VISIBLE);
        TestSupport.click(spent, R.id.btn_fetchData);
        TestSupport.waitFor(() -> spent.recyclerView.getChildCount() == 1);
        assertEquals("120", ((TextView) spent.recyclerView.getChildAt(0).findViewById(R.id.txt_tokenAmount)).getText().toString());

        TestSupport.click(profile, R.id.btn_tokenDistributionDetail);
        TokenDistributionDetailActivity received = TestSupport.next(profile);
        TestSupport.waitFor(() -> received.recyclerView.getChildCount() == 1);
        assertEquals("Friend", ((TextView) received.recyclerView.getChildAt(0).findViewById(R.id.txt_tokenDetail)).getText().toString());
    }

    /** P2: a user with no claims sees the empty state. */
    @Test
    public void noClaimsShowsEmptyState() {
        TestSupport.click(profile, R.id.btn_showAllSpentTokes);
        TokenSpentDetailsActivity spent = TestSupport.next(profile);
        TestSupport.waitFor(() -> spent.noTransactionsLayout.getVisibility() == View.VISIBLE);
    }
}

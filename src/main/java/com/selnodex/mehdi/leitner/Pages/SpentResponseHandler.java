/*
 * Turns the server's reply to the spent-tokens request into the list shown by
 * TokenSpentDetailsActivity. onResponse hides the spinner and reads the JSON status. On 200 it
 * fills the activity's items and recycler view through TokenSpentParser and SpentDetailAdapter, or
 * shows the no-transactions layout when the list is empty. On a 404 or unreadable JSON it shows an
 * error dialog and swaps the list for the try-again layout, whose button calls the activity's
 * sendRequest again. All state lives in the activity's public fields.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.TokenSpentParser;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.SpentDetailAdapter;

public final class SpentResponseHandler implements Response.Listener<String> {
    public final String requestType;
    public final TokenSpentDetailsActivity activity;

    public SpentResponseHandler(TokenSpentDetailsActivity activity, String requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }

    @Override
    public void onResponse(String responseString) {

        // Only "getAllSpentTokens" is acted on, so the request type the activity passes must match
        // this string exactly, or the spinner stays visible.
        if (requestType.equals("getAllSpentTokens")) {
            activity.progressBar.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);

            // An empty body gets no parse and no dialog. The list view stays visible with whatever
            // adapter it already had.
            if (!responseString.equals("")) {
                try {
                    JSONObject j = new JSONObject(responseString);
                    int status = j.getInt("status");
                    if (status == 200) {
                        JSONArray jArray = j.getJSONArray("allTokenSpentDetail");
                        activity.items = TokenSpentParser.parse(jArray);
                        // Example: an array with two entries yields two items, so a fresh adapter
                        // is built and attached. An empty array builds no adapter and shows the
                        // empty-state layout instead.
                        if (activity.items.size() == 0) {
                            activity.noTransactionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.adapter = new SpentDetailAdapter(activity, activity.items);
                            activity.adapter.notifyDataSetChanged();
                            activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                            activity.recyclerView.setAdapter(activity.adapter);
                        }
                    }

                    if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity,
                                R.string.dialog_login_failed_title),
                                BaseActivity.getLocalizedString(activity,
                                        R.string.dialog_something_went_wrong_desc));
                        // Hiding the list and showing the try-again layout lets the user retry
                        // through the activity's fetch button.
                        activity.recyclerView.setVisibility(View.GONE);
                        activity.tryAgainLayout.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    // Reached on a malformed body or a missing status or allTokenSpentDetail key,
                    // and handled the same way as a 404.
                    activity.recyclerView.setVisibility(View.GONE);
                    activity.tryAgainLayout.setVisibility(View.VISIBLE);
                    BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity,
                            R.string.dialog_login_failed_title),
                            BaseActivity.getLocalizedString(activity,
                                    R.string.dialog_something_went_wrong_desc));
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Turns the server's reply to the distributed-tokens request into the list shown by
 * TokenDistributionDetailActivity. Volley delivers the body to onResponse, which hides the
 * spinner, reads the JSON status and then takes one of two paths. On 200 it either fills the
 * activity's recycler view through TokenDistributionParser and DistributionDetailAdapter, or shows
 * the empty-state layout. The handler keeps no state beyond the activity and request type, and it
 * writes directly into the activity's public fields.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import data.TokenDistributionParser;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters.DistributionDetailAdapter;

/**
 * Handles server response for token distribution details
 */
public final class DistributionResponseHandler implements Response.Listener<String> {
    public final String requestType;
    public final TokenDistributionDetailActivity activity;

    public DistributionResponseHandler(TokenDistributionDetailActivity activity, String requestType) {
        this.activity = activity;
        this.requestType = requestType;
    }

    @Override
    public void onResponse(String responseString) {

        // Only the request type "getAllDistributedTokens" is handled, and any other type leaves
        // the screen untouched, so the string the activity passes must match exactly.
        if (requestType.equals("getAllDistributedTokens")) {
            activity.progressBar.setVisibility(View.GONE);
            activity.recyclerView.setVisibility(View.VISIBLE);

            // An empty body skips parsing, since new JSONObject would throw on it. The spinner is
            // already hidden at this point and the list is shown as it was.
            if (!responseString.equals("")) {
                try {
                    JSONObject j = new JSONObject(responseString);
                    int status = j.getInt("status");
                    if (status == 200) {
                        JSONArray jArray = j.getJSONArray("tokenDistributionDetails");
                        activity.items = TokenDistributionParser.parse(jArray);

                        // Example: {"status":200,"tokenDistributionDetails":[]} parses to zero
                        // items, so the no-transactions layout appears and no new adapter is
                        // attached.
                        if (activity.items.size() == 0) {
                            activity.noTransactionsLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.adapter = new DistributionDetailAdapter(activity, activity.items);
                            activity.adapter.notifyDataSetChanged();
                            activity.recyclerView.setLayoutManager(new LinearLayoutManager(activity.getApplicationContext()));
                            activity.recyclerView.setAdapter(activity.adapter);
                        }
                    }

                    // Any status other than 200 or 404 falls through both checks and shows nothing
                    // extra.
                    if (status == 404) {
                        BaseActivity.showErrorDialog(BaseActivity.getLocalizedString(activity,
                                R.string.dialog_login_failed_title),
                                BaseActivity.getLocalizedString(activity,
                                        R.string.dialog_something_went_wrong_desc));
                    }

                } catch (JSONException e) {
                    // Malformed JSON, or a missing status or tokenDistributionDetails key, lands
                    // here and gets the same dialog as a 404.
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

/*
 * A Volley success listener for the dynamic price request: it parses the body as JSON and shows
 * dynamic_price_token when the status is 200.
 */
package app.playback;

import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.TestActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Shows the dynamic price token the server made for the asked price.
 */
public class DynamicPriceListener implements Response.Listener<String> {
    public final TestActivity activity;
    public final HashMap params;

    public DynamicPriceListener(TestActivity activity, HashMap params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // A status other than 200, a missing key or a body that is not JSON all fall through
            // to the same failure toast; the return keeps a success from showing it as well.
            if (json.getInt("status") == 200) {
                Toast.makeText(activity, json.getString("dynamic_price_token"), Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException ignored) {
        }
        Toast.makeText(activity, R.string.billing_test_request_failed, Toast.LENGTH_SHORT).show();
    }
}

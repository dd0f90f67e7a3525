/*
 * A Volley error listener for the dynamic price request: any network or server error only shows a
 * short failure toast, using the app-wide G.context because it holds no activity.
 */
package app.playback;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

public class DynamicPriceErrorListener implements Response.ErrorListener {

    @Override
    public void onErrorResponse(VolleyError error) {
        Toast.makeText(G.context, R.string.billing_test_request_failed, Toast.LENGTH_SHORT).show();
    }
}

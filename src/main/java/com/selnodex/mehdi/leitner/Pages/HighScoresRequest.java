package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the high-score lists of the signed-in user.
 */
public class HighScoresRequest extends StringRequest {

    public HighScoresRequest(String url, ScoresResponseListener listener, ScoresErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", BaseActivity.loginToken);
        return headers;
    }
}

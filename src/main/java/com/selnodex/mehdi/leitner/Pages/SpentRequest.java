package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of the user's list of spent tokens (/getAllSpentTokens), sent with the user's login token.
 */
public class SpentRequest extends StringRequest {

    public SpentRequest(String url, SpentResponseHandler listener, SpentErrorHandler errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", BaseActivity.loginToken);
        return headers;
    }
}

package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of the user's list of distributed tokens (/getAllDistributedTokens), sent with the user's login token.
 */
public class DistributionRequest extends StringRequest {

    public DistributionRequest(String url, DistributionResponseHandler listener, DistributionErrorHandler errorListener) {
        super(Request.Method.GET, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", BaseActivity.loginToken);
        return headers;
    }
}

package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;

import handlers.PostRequest;

/**
 * GET of the user's list of spent tokens (/getAllSpentTokens), sent with the user's login token.
 */
public class SpentRequest extends PostRequest {

    public SpentRequest(String url, SpentResponseHandler listener, SpentErrorHandler errorListener) {
        super(Request.Method.GET, url, listener, errorListener, null);
    }
}

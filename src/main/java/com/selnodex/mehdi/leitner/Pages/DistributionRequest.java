package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;

import handlers.PostRequest;

/**
 * GET of the user's list of distributed tokens (/getAllDistributedTokens), sent with the user's login token.
 */
public class DistributionRequest extends PostRequest {

    public DistributionRequest(String url, DistributionResponseHandler listener, DistributionErrorHandler errorListener) {
        super(Request.Method.GET, url, listener, errorListener, null);
    }
}

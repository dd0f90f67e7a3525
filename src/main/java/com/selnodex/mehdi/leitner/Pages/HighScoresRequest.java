package com.selnodex.mehdi.leitner.Pages;

import handlers.PostRequest;

/**
 * Asks the server for the high-score lists of the signed-in user.
 */
public class HighScoresRequest extends PostRequest {

    public HighScoresRequest(String url, ScoresResponseListener listener, ScoresErrorListener errorListener) {
        super(url, listener, errorListener, null);
    }
}

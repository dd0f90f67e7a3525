package com.selnodex.mehdi.leitner.Pages;

import handlers.PostRequest;

/**
 * Asks the server for the user's backed-up Leitner words; the token identifies the user.
 */
public final class JsonBackupRequest extends PostRequest {

    public JsonBackupRequest(String url, GetBackupResponseListener listener, GetBackupErrorListener errorListener) {
        super(url, listener, errorListener, null);
    }
}

package app.playback;

import handlers.PostRequest;

import java.util.HashMap;

/** Sends the SMS code to be verified. */
public class VerificationRequest extends PostRequest {

    public VerificationRequest(String url, VerificationSuccessListener listener, VerificationErrorListener errorListener, HashMap params) {
        super(url, listener, errorListener, params);
    }
}

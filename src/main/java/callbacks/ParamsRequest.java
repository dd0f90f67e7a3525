package callbacks;

import app.playback.ResponseListener;
import app.playback.SplashStateListener;
import handlers.PostRequest;

import java.util.HashMap;

/** The splash screen's version check, token login and crash report. */
public class ParamsRequest extends PostRequest {

    public ParamsRequest(String url, ResponseListener listener, SplashStateListener errorListener, HashMap<String, String> params) {
        super(url, listener, errorListener, params);
    }
}

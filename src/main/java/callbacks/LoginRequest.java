package callbacks;

import handlers.PostRequest;

import java.util.HashMap;

/** The login screen's referrer check and SMS-code request. */
public class LoginRequest extends PostRequest {

    public LoginRequest(String url, LoginResponseListener listener, LoginErrorListener errorListener, HashMap<String, String> params) {
        super(url, listener, errorListener, params);
    }
}

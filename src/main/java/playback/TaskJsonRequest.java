package playback;

import com.android.volley.Response;
import handlers.PostRequest;

import java.util.Map;

/**
 * POST of a profile task (/updateUserName, /spendTokens) with the given form params, sent with the user's login token.
 */
public class TaskJsonRequest extends PostRequest {

    public TaskJsonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(url, listener, errorListener, params);
    }
}

package playback;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of a profile task (/updateUserName, /spendTokens) with the given form params, sent with the
 * user's login token.
 */
public class TaskJsonRequest extends StringRequest {
    public final Map<String, String> params;

    public TaskJsonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", BaseActivity.loginToken);
        return headers;
    }
}

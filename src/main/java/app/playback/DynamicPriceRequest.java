package app.playback;

import com.android.volley.toolbox.StringRequest;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * POST of the billing test screen's form parameters, signed with the login token.
 */
public class DynamicPriceRequest extends StringRequest {
    public final HashMap params;

    public DynamicPriceRequest(String url, DynamicPriceListener listener, DynamicPriceErrorListener errorListener, HashMap params) {
        super(Method.POST, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", BaseActivity.loginToken == null ? "" : BaseActivity.loginToken);
        return headers;
    }
}

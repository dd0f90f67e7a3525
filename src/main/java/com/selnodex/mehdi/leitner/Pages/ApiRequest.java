package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/** A GET to the app's server (the query is in the URL), signed with the user's token. */
public class ApiRequest extends StringRequest {

    public ApiRequest(String url, SettingsResponseListener listener, SettingsErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", BaseActivity.loginToken);
        return headers;
    }
}

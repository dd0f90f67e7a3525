package com.selnodex.mehdi.leitner.Pages;

import com.android.volley.Request;

import handlers.PostRequest;

/** A GET to the app's server (the query is in the URL), signed with the user's token. */
public class ApiRequest extends PostRequest {

    public ApiRequest(String url, SettingsResponseListener listener, SettingsErrorListener errorListener) {
        super(Request.Method.GET, url, listener, errorListener, null);
    }
}

package app.playback;

import handlers.PostRequest;

import java.util.HashMap;

/**
 * POST of the billing test screen's form parameters, signed with the login token.
 */
public class DynamicPriceRequest extends PostRequest {

    public DynamicPriceRequest(String url, DynamicPriceListener listener, DynamicPriceErrorListener errorListener, HashMap params) {
        super(url, listener, errorListener, params);
    }
}

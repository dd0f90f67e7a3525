package network;

import com.android.volley.DefaultRetryPolicy;

/**
 * The retry policy of the app's requests: the given timeout and no retry, since most requests
 * are POSTs that must not be sent twice.
 */
public final class NoRetryPolicy extends DefaultRetryPolicy {

    public NoRetryPolicy(int timeoutMs) {
        super(timeoutMs, 0, DEFAULT_BACKOFF_MULT);
    }
}

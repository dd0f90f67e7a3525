package utils;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * The socket factory the app's Volley stack uses for HTTPS: the platform's trusted one.
 */
public final class HttpClientFactory {

    public static SSLSocketFactory createHttpClient(Context context) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}

package com.selnodex.mehdi.leitner.Pages;

import android.os.Looper;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Server;
import data.RemoteSettings;

import static org.robolectric.Shadows.shadowOf;

/** TEMPORARY until core's shared helper lands: server plus a signed-in user. */
public class LPTestSupport {
    // started before any test's application, so G reads its address
    public static Server server = Server.start();

    public static Server.User signIn(String mobile) throws Exception {
        com.selnodex.mehdi.leitner.G.baseUrl = com.selnodex.mehdi.leitner.G.siteUrl = server.url;
        post("/loginWithMobileRecieveCode", "mobile_number=" + mobile + "&mac_address=m");
        Server.User user = server.users.get(mobile);
        JSONObject reply = new JSONObject(post("/submitVerificationCodeLogin", "mobile_number=" + mobile + "&mac_address=m&code=" + user.smsCode));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("RefLoginToken", user.token).commit();
        BaseActivity.loginToken = user.token;
        BaseActivity.retryCount = reply.getInt("user_tokens");
        BaseActivity.currentGameId = reply.getInt("user_id");
        BaseActivity.pendingUserName = reply.getString("user_name");
        BaseActivity.appState = RemoteSettings.fromJson(reply.getJSONObject("appSettings"));
        return user;
    }

    static String post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    /** Clicks the view and starts the screen its click asked for, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends android.app.Activity> T open(android.app.Activity from, int viewId) throws Exception {
        from.findViewById(viewId).performClick();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) org.robolectric.Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

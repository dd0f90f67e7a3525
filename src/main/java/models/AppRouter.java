package models;

import android.content.Intent;

import com.selnodex.mehdi.leitner.G;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app's modes from the login reply, the signed-in session and the way home. */
public class AppRouter {

    private static final AppRouter instance = new AppRouter();
    private static Session session;

    // other apps of the maker: {"title", "link"}
    public static List<JSONObject> ourProducts = new ArrayList<>();

    public int purchaseMode;
    public int earnMoneyMode;
    public String billingKey = "";

    public static AppRouter getInstance() {
        return instance;
    }

    /** The signed-in user's session; null before the first sign-in. */
    public static Session getSession() {
        return session;
    }

    public static void setSession(Session newSession) {
        session = newSession;
    }

    public static List<JSONObject> parseProducts(JSONArray array) {
        List<JSONObject> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject product = array.optJSONObject(i);
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    public Intent createMainIntent() {
        return new Intent().setClassName(G.context, "com.selnodex.mehdi.leitner.Pages.MainActivity");
    }

    public static class Session {
        // 1: the user may earn tokens
        public int loginState;

        public Session(int loginState) {
            this.loginState = loginState;
        }
    }
}

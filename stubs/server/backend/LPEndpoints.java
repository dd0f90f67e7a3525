package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Profile and tokens: change the user name, claim tokens, the lists of spent and received tokens. */
public class LPEndpoints {

    public static void register(Server server) {
        server.on("/updateUserName", r -> {
            Server.User user = r.user();
            String name = r.param("user_name").trim();
            if (user == null || name.equals("")) {
                return new JSONObject().put("status", 404);
            }
            for (Server.User other : r.server.users.values()) {
                if (other != user && name.equalsIgnoreCase(other.name)) {
                    return new JSONObject().put("status", 403);
                }
            }
            user.name = name;
            return new JSONObject().put("status", 200).put("user_name", user.name);
        });
        server.on("/spendTokens", r -> {
            Server.User user = r.user();
            if (user == null) {
                return new JSONObject().put("status", 404);
            }
            int min = r.server.catalogue.getJSONObject("appSettings").optInt("minCoinAmount");
            String amountText = r.param("token_amount");
            int amount = amountText.matches("[0-9]{1,9}") ? Integer.parseInt(amountText) : -1;
            if (amount < min || amount > user.tokens || !r.param("sheba_number").matches("[0-9]{24}")
                    || r.param("sheba_owner_name").trim().equals("")) {
                return new JSONObject().put("status", 501);
            }
            user.tokens -= amount;
            spent(user).put(new JSONObject().put("token_amount", amount)
                    .put("sheba_number", r.param("sheba_number"))
                    .put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            return new JSONObject().put("status", 200).put("spentTokens", amount);
        });
        server.on("/getAllSpentTokens", r -> {
            Server.User user = r.user();
            if (user == null) {
                return new JSONObject().put("status", 404);
            }
            return new JSONObject().put("status", 200).put("allTokenSpentDetail", spent(user));
        });
        server.on("/getAllDistributedTokens", r -> {
            Server.User user = r.user();
            if (user == null) {
                return new JSONObject().put("status", 404);
            }
            // every signed-in user who joined with this user's code earned them the referral tokens
            int referralTokens = r.server.catalogue.getJSONObject("appSettings").optInt("referralTokens");
            JSONArray received = new JSONArray();
            for (Server.User other : r.server.users.values()) {
                if (other.referrer.equals(String.valueOf(user.id)) && !other.token.equals("")) {
                    received.put(new JSONObject().put("token_amount", referralTokens)
                            .put("description", other.name));
                }
            }
            return new JSONObject().put("status", 200).put("tokenDistributionDetails", received);
        });
    }

    /** The user's token claims, oldest first. */
    static JSONArray spent(Server.User user) {
        return (JSONArray) user.store.computeIfAbsent("spentTokens", key -> new JSONArray());
    }
}

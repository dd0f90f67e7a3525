package backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** The tests group: the billing test screen's dynamic price token. */
public class TestsEndpoints {

    public static void register(Server server) {
        // a one-time token for buying at the asked price, kept for the signed-in user
        server.on("/bazarGetDynamicPriceToken", r -> {
            Server.User user = r.requireUser();
            int price;
            try {
                price = Integer.parseInt(r.param("price"));
            } catch (NumberFormatException e) {
                price = -1;
            }
            if (price < 0) {
                return new JSONObject().put("status", 400);
            }
            @SuppressWarnings("unchecked")
            Map<String, Integer> tokens = (Map<String, Integer>) user.store.computeIfAbsent("dynamicPriceTokens", k -> new HashMap<String, Integer>());
            String token = UUID.randomUUID().toString();
            tokens.put(token, price);
            return new JSONObject().put("status", 200).put("dynamic_price_token", token).put("price", price);
        });
    }
}

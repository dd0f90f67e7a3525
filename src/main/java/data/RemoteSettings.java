/*
 * Holds the server's token and coin figures as plain ints, filled from one JSON object.
 */
package data;

import org.json.JSONObject;

/** The server's app settings: token figures and coin rules. */
public class RemoteSettings {

    public int tokenCount;
    public int maxTokenCount;
    public int tokenPrice;
    public int coinPrice;
    public int referralTokens;
    public int referralCoins;
    public int minCoinAmount;
    public int referralCoinAmount;

    /**
     * optInt gives 0 for a missing key or a non-numeric value, so a partial reply yields zeros
     * instead of an exception. A null json throws.
     */
    public static RemoteSettings fromJson(JSONObject json) {
        RemoteSettings settings = new RemoteSettings();
        settings.tokenCount = json.optInt("tokenCount");
        settings.maxTokenCount = json.optInt("maxTokenCount");
        settings.tokenPrice = json.optInt("tokenPrice");
        settings.coinPrice = json.optInt("coinPrice");
        settings.referralTokens = json.optInt("referralTokens");
        settings.referralCoins = json.optInt("referralCoins");
        settings.minCoinAmount = json.optInt("minCoinAmount");
        settings.referralCoinAmount = json.optInt("referralCoinAmount");
        return settings;
    }
}

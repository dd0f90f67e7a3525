// Stand-in for Poolakey's PurchaseRequest: the product to buy, the developer payload and an
// optional dynamic price token.
package purchase;

public class PurchaseRequest {
    public final String productId;
    public final String payload;
    public final String dynamicPriceToken;

    public PurchaseRequest(String productId, String payload, String dynamicPriceToken) {
        this.productId = productId;
        this.payload = payload;
        this.dynamicPriceToken = dynamicPriceToken;
    }
}

// Stand-in for Poolakey's SecurityCheck (the app's name for it): it would hold the store's
// public RSA key to check purchase data with. The billing stand-in never returns purchase data,
// so there is nothing to check and the key isn't kept.
package billingconfig;

public class BillingSettings {
    public static class BillingSettingsBuilder {
        public BillingSettingsBuilder(String rsaPublicKey) {
        }
    }
}

// Stand-in for Poolakey's PaymentConfiguration (the app's name for it): the settings a
// BillingManager is made with. The billing stand-in has no purchase data to check, so it keeps
// nothing.
package billingconfig;

public class BillingConfig {
    public BillingConfig(BillingSettings.BillingSettingsBuilder localSecurityCheck) {
    }
}

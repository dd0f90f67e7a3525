// Stand-in for Poolakey's ConnectionState (the app's name for it).
package billing;

public final class BillingState {
    private BillingState() {
    }

    public enum State {
        CONNECTED,
        DISCONNECTED
    }
}

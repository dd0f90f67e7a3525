// Stand-in for Poolakey's Connection (the app's name for it): the state of the connection to
// the billing stand-in, connected from the start, which the caller can close.
package billingconnection;

import billing.BillingState;

public class BillingFacade {
    private BillingState.State state = BillingState.State.CONNECTED;

    public BillingState.State getState() {
        return state;
    }

    public void disconnect() {
        state = BillingState.State.DISCONNECTED;
    }
}

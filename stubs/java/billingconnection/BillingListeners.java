// Stand-in for Poolakey's callback receivers (ConnectionCallback, PurchaseCallback,
// PurchaseQueryCallback) under the app's name for them: the app's Function1 callbacks fill in
// the handlers they want, and the BillingManager stand-in calls the ones that apply.
package billingconnection;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class BillingListeners {
    public Function0<Unit> connectionSucceed;
    public Function1<Throwable, Unit> failedToBeginFlow;
    public Function1<Object, Unit> purchaseSucceed;
    public Function0<Unit> purchaseCanceled;
    public Function1<Throwable, Unit> purchaseFailed;
    public Function1<List<Object>, Unit> querySucceed;
}

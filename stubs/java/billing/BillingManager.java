// Stand-in for Cafe Bazaar's Poolakey Payment (the app's name for it). This is a billing
// stand-in with no store behind it: connecting works, but no purchase can begin, a returning
// purchase screen reports cancelled or failed, and the list of purchased products is empty.
// Nothing is ever paid.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

import billingconfig.BillingConfig;
import billingconnection.BillingFacade;
import billingconnection.BillingListeners;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import purchase.PurchaseRequest;

public class BillingManager {
    /** With no store to reach, the context and the configuration aren't needed. */
    public BillingManager(Context context, BillingConfig config) {
    }

    /** Returns a connected connection and calls connectionSucceed from the main thread's queue. */
    public BillingFacade connect(Function1<BillingListeners, Unit> callback) {
        BillingListeners listeners = listen(callback);
        if (listeners.connectionSucceed != null) {
            new Handler(Looper.getMainLooper()).post(() -> listeners.connectionSucceed.invoke());
        }
        return new BillingFacade();
    }

    /** There is no store to buy from, so the purchase flow fails to begin. */
    public void purchaseProduct(Activity activity, PurchaseRequest request, Function1<BillingListeners, Unit> callback) {
        BillingListeners listeners = listen(callback);
        if (listeners.failedToBeginFlow != null) {
            listeners.failedToBeginFlow.invoke(new IllegalStateException(
                    "No billing service: product " + request.productId + " can't be bought"));
        }
    }

    /** A result from a purchase screen is never a payment: cancelled, or failed if it claims success. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Function1<BillingListeners, Unit> callback) {
        BillingListeners listeners = listen(callback);
        if (resultCode != Activity.RESULT_OK) {
            if (listeners.purchaseCanceled != null) {
                listeners.purchaseCanceled.invoke();
            }
        } else if (listeners.purchaseFailed != null) {
            listeners.purchaseFailed.invoke(new IllegalStateException("No billing service: the purchase is unpaid"));
        }
    }

    /** Reports the purchased products: none. */
    public void getPurchasedProducts(Function1<BillingListeners, Unit> callback) {
        BillingListeners listeners = listen(callback);
        if (listeners.querySucceed != null) {
            listeners.querySucceed.invoke(Collections.emptyList());
        }
    }

    private static BillingListeners listen(Function1<BillingListeners, Unit> callback) {
        BillingListeners listeners = new BillingListeners();
        callback.invoke(listeners);
        return listeners;
    }
}

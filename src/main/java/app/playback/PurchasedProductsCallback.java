/*
 * A setup callback for a billing listener set. Invoking it installs the handler for a successful
 * purchase query, which toasts how many purchases the returned list holds. This code sets only the
 * querySucceed slot.
 */
package app.playback;

import android.widget.Toast;

import com.selnodex.mehdi.leitner.Pages.TestActivity;

import java.util.List;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import billingconnection.BillingListeners;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Purchase-query callbacks of the billing test screen: tells how many products were bought.
 */
public class PurchasedProductsCallback implements Function1<BillingListeners, Unit> {
    public final TestActivity activity;

    public PurchasedProductsCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(BillingListeners listeners) {
        listeners.querySucceed = new Function1<List<Object>, Unit>() {
            @Override
            public Unit invoke(List<Object> purchases) {
                // The list size fills the string resource's format argument; for example, three
                // purchases put 3 into the text.
                Toast.makeText(activity, activity.getString(R.string.billing_test_purchased, purchases.size()), Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
        };
        return Unit.INSTANCE;
    }
}

/*
 * A setup callback for a billing listener set. Invoking it installs the handler for a purchase
 * flow that cannot start, and that handler shows a short toast with the error's message. This code
 * sets only the failedToBeginFlow slot.
 */
package app.playback;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.TestActivity;

import billingconnection.BillingListeners;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Purchase-flow callbacks of the billing test screen: tells when the purchase could not begin.
 */
public class PurchaseCallback implements Function1<BillingListeners, Unit> {
    public final TestActivity activity;

    public PurchaseCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(BillingListeners listeners) {
        listeners.failedToBeginFlow = new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                // The text is the localized failure string, a colon, then the throwable's message,
                // which prints as "null" when the throwable has none.
                Toast.makeText(activity, activity.getString(R.string.billing_test_purchase_failed) + ": " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
        };
        return Unit.INSTANCE;
    }
}

/*
 * A Kotlin configuration block for BillingListeners: when invoked, it sets only the
 * connection-success callback, which shows a toast on the test activity. Both lambdas return
 * Unit.INSTANCE, as Java code must for Kotlin functions that return Unit.
 */
package app.playback;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.TestActivity;

import billingconnection.BillingListeners;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Connection callbacks of the billing test screen: tells when billing is connected.
 */
public class BillingConnectionCallback implements Function1<BillingListeners, Unit> {
    public final TestActivity activity;

    public BillingConnectionCallback(TestActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(BillingListeners listeners) {
        // Replaces any earlier success callback; the other listeners keep whatever they already
        // hold.
        listeners.connectionSucceed = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Toast.makeText(activity, R.string.billing_test_connected, Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
        };
        return Unit.INSTANCE;
    }
}

package helpers;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import billing.BillingManager;
import billingconfig.BillingConfig;
import billingconfig.BillingSettings;
import billingconnection.BillingListeners;

import kotlin.Unit;

import models.AppRouter;

/**
 * Holds the app's billing client, made and connected when the first package is bought, and tells
 * the user how a purchase ended.
 */
public class PurchaseHandler {

    public static BillingManager instance;

    public static BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext(),
                    new BillingConfig(new BillingSettings.BillingSettingsBuilder(AppRouter.getInstance().billingKey)));
            instance.connect(listeners -> Unit.INSTANCE);
        }
        return instance;
    }

    /** Fills in the purchase handlers; nothing is unlocked by the app itself. */
    public static void setListeners(final Activity activity, BillingListeners listeners) {
        listeners.failedToBeginFlow = error -> toast(activity, R.string.toast_purchase_not_paid);
        listeners.purchaseCanceled = () -> toast(activity, R.string.toast_purchase_not_paid);
        listeners.purchaseFailed = error -> toast(activity, R.string.toast_purchase_not_paid);
        listeners.purchaseSucceed = purchase -> toast(activity, R.string.toast_purchase_done);
    }

    private static Unit toast(Activity activity, int resId) {
        Toast.makeText(activity, BaseActivity.getLocalizedString(activity, resId), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}

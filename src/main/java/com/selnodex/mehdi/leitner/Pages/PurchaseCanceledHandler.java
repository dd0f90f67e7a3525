/*
 * Kotlin no-argument callback for a cancelled purchase: it shows the purchase-failed toast on the
 * application context and returns Unit. The stored callback object is kept but never read here.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The user left the purchase screen without paying.
 */
public class PurchaseCanceledHandler implements Function0<Unit> {
    public final Object callback;

    public PurchaseCanceledHandler(Object callback) {
        this.callback = callback;
    }

    @Override
    public Unit invoke() {
        Toast.makeText(G.context, R.string.billing_test_purchase_failed, Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}

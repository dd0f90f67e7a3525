/*
 * Kotlin one-argument callback for a failed purchase: it toasts the failed-purchase text followed
 * by the error's message, using the application context, and returns Unit; the stored callback is
 * not read.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The purchase came back unpaid: shows why.
 */
public class PurchaseFailedHandler implements Function1<Throwable, Unit> {
    public final Object callback;

    public PurchaseFailedHandler(Object callback) {
        this.callback = callback;
    }

    @Override
    public Unit invoke(Throwable throwable) {
        // A throwable without a message still shows, with "null" after the colon.
        Toast.makeText(G.context, G.context.getString(R.string.billing_test_purchase_failed) + ": " + throwable.getMessage(), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}

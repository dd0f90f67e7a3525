package com.selnodex.mehdi.leitner.Pages;

import android.widget.Toast;

import com.selnodex.mehdi.leitner.G;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A purchase came back paid: shows the purchase. (The billing stand-in never reports one.)
 */
public class PurchaseSucceedHandler implements Function1<Object, Unit> {
    public final Object callback;

    public PurchaseSucceedHandler(Object callback) {
        this.callback = callback;
    }

    @Override
    public Unit invoke(Object purchaseInfo) {
        Toast.makeText(G.context, String.valueOf(purchaseInfo), Toast.LENGTH_SHORT).show();
        return Unit.INSTANCE;
    }
}

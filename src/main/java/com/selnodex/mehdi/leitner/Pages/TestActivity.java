/*
 * Exercises the in-app billing library and a dynamic-price request. onCreate builds
 * BillingSettings from AppRouter's billingKey, which SeventhLoginResponseTask sets at login, and
 * connects a BillingManager. The purchase and query buttons act only while the returned facade
 * reports CONNECTED. Purchase results come back through onActivityResult, which installs success,
 * cancel and failure handlers, and onDestroy disconnects.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import com.selnodex.mehdi.leitner.G;

import app.playback.BillingConnectionCallback;
import app.playback.DynamicPriceErrorListener;
import app.playback.DynamicPriceListener;
import app.playback.DynamicPriceRequest;
import app.playback.PurchaseCallback;
import app.playback.PurchasedProductsCallback;

import models.AppRouter;

import androidx.appcompat.app.AppCompatActivity;

import network.NoRetryPolicy;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import billing.BillingManager;
import billing.BillingState;

import billingconnection.BillingFacade;
import billingconnection.BillingListeners;

import billingconfig.BillingConfig;
import billingconfig.BillingSettings;

import purchase.PurchaseRequest;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import utils.HttpClientFactory;

public class TestActivity extends AppCompatActivity
{
    public BillingManager billingManager;
    public BillingConfig config;
    public BillingFacade billingFacade;

    /**
     * Fixed user and product ids; doPurchase sends them in a PurchaseRequest with an empty third
     * field.
     */
    public String user = "user225";
    public String product = "2";


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        BillingSettings.BillingSettingsBuilder settings=new BillingSettings.BillingSettingsBuilder
                (AppRouter.getInstance().billingKey);

        config=new BillingConfig(settings);
        billingManager=new BillingManager(getApplicationContext(),config);
        // The facade is kept because the purchase and query buttons check its state and onDestroy
        // disconnects it.
        billingFacade =billingManager.connect(new BillingConnectionCallback(this));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback gets the BillingListeners object and sets its three outcome handlers on it.
        billingManager.onActivityResult(requestCode, resultCode, data, new Function1() {
            @Override
            public final Object invoke(Object o) {
                BillingListeners billingListeners = (BillingListeners) o;
                billingListeners.purchaseSucceed = new PurchaseSucceedHandler(this);
                billingListeners.purchaseCanceled = new PurchaseCanceledHandler(this);
                billingListeners.purchaseFailed = new PurchaseFailedHandler(this);
                return null;
            }
        });
    }


    public void doPurchase(View v)
    {
        // When billing is not connected, the tap does nothing and shows no message.
        if(billingFacade.getState() == BillingState.State.CONNECTED)
        {
            billingManager.purchaseProduct(this, new PurchaseRequest(product,user,""), new PurchaseCallback(this));
        }
    }

    @Override
    public final void onDestroy()
    {
        billingFacade.disconnect();
        super.onDestroy();
    }

    public void queryPurchased(View v)
    {
        if(billingFacade.getState() == BillingState.State.CONNECTED)
        {
            PurchasedProductsCallback callback = new PurchasedProductsCallback(this);
            billingManager.getPurchasedProducts(callback);
        }
    }

    public void getDynamicPriceToken(View v)
    {
        String url = G.baseUrl + "/bazarGetDynamicPriceToken";
        // The price sent is always "0".
        String ref_price_value = "0";

        HashMap params = new HashMap();
        params.put("price", ref_price_value);
        params.put("task", "getDynamicPriceToken");
        sendRequest(url, params);
    }

    /**
     * Each call builds a new Volley queue over an HurlStack using the client from
     * HttpClientFactory, so repeated taps each get their own queue. NoRetryPolicy with
     * BaseActivity.connectTimeout is set on the request before it is queued.
     */
    public final void sendRequest(String request_url, HashMap params) {
        Request<String> request = new DynamicPriceRequest(request_url,
                new DynamicPriceListener(this, params), new DynamicPriceErrorListener(), params);

        RequestQueue queue =
                Volley.newRequestQueue(G.context, new HurlStack(null, HttpClientFactory.createHttpClient(this)));
        request.setRetryPolicy(new NoRetryPolicy(BaseActivity.connectTimeout));
        queue.add(request);
    }
}

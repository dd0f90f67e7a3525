/*
 * Screen that fetches the user's distributed-token records from the server and lists them.
 * onCreate binds the views, wires the retry button and fires the first request. sendRequest
 * switches to the loading state and sends a DistributionRequest on a fresh Volley queue.
 * DistributionResponseHandler or DistributionErrorHandler later fill or reset the views through
 * this activity's public fields. The request type string travels with the request, and the
 * response handler acts only when it matches.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import network.NoRetryPolicy;

import java.util.ArrayList;

import utils.HttpClientFactory;

import adapters.DistributionDetailAdapter;

/**
 * Displays Distribution Transactions of the user
 */
public class TokenDistributionDetailActivity extends BaseActivity {
    /**
     * These fields are public because DistributionResponseHandler replaces items and adapter and
     * toggles these views directly.
     */
    public RecyclerView recyclerView;
    public DistributionDetailAdapter adapter;
    /**
     * The URL is built once per instance by appending the endpoint path to G.baseUrl, and both the
     * first request and every retry reuse it.
     */
    public String url = G.baseUrl + "/getAllDistributedTokens";
    public ArrayList items = new ArrayList<>();
    public ProgressBar progressBar;
    public Button fetchButton;
    public LinearLayout tryAgainLayout, noTransactionsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_distribution_detail);

        // The views must be bound first, because setupListeners and sendRequest use these fields
        // straight away.
        initialiseViews();
        setupListeners();

        sendRequest("getAllDistributedTokens", url);
    }

    /**
     * Initialises view elements
     */
    private void initialiseViews() {
        progressBar = findViewById(R.id.progress_loadData);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        fetchButton = findViewById(R.id.btn_fetchData);
        recyclerView = findViewById(R.id.recycler_tokenDistributionDetail);
        noTransactionsLayout = findViewById(R.id.linear_noTransactions);
    }

    /**
     * Sets up view listeners
     */
    private void setupListeners() {
        // Retry path: the try-again layout's button resends the same request type and URL.
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                sendRequest("getAllDistributedTokens", url);
            }
        });
    }

    @Override
    public final void sendRequest(String reqType, String url) {
        // Every request starts from the loading state, with the spinner on and the list and
        // try-again layout hidden, until one of the handlers switches them back.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);

        DistributionRequest distributionRequest = new DistributionRequest(url,
                new DistributionResponseHandler(this, reqType),
                new DistributionErrorHandler(this));

        // Each call creates and starts a new queue, whose HTTP stack comes from HttpClientFactory,
        // so every retry gets a queue of its own.
        RequestQueue queue = Volley.newRequestQueue(currentActivity,
                new HurlStack(null, HttpClientFactory.createHttpClient(currentActivity)));
        // the queue's threads stop once its request is done
        queue.addRequestFinishedListener(request -> queue.stop());
        // The retry policy is set before the request is queued.
        distributionRequest.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        queue.add(distributionRequest);
    }
}

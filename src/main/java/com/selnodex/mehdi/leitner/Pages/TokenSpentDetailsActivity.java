/*
 * Screen that fetches the user's spent-token records from the server and lists them. onCreate
 * binds the views, wires the retry button and sends the first request. sendRequest switches to the
 * loading state and sends a SpentRequest on a new Volley queue. SpentResponseHandler or
 * SpentErrorHandler then fills the list, shows the empty state, or brings back the try-again
 * layout through this activity's public fields. The request type string is passed on, and the
 * response handler checks it before acting.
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

import adapters.SpentDetailAdapter;

/**
 * Displays tokens spent details
 */
public class TokenSpentDetailsActivity extends BaseActivity {
    /**
     * These fields are public because SpentResponseHandler writes items and adapter and changes
     * these views' visibility.
     */
    public RecyclerView recyclerView;
    public SpentDetailAdapter adapter;
    /**
     * Built once per instance from G.baseUrl plus the endpoint path, and reused for retries.
     */
    public String url = G.baseUrl + "/getAllSpentTokens";
    public ArrayList items = new ArrayList<>();
    public ProgressBar progressBar;
    public Button fetchButton;
    public LinearLayout tryAgainLayout, noTransactionsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_spent_details);

        // Binding comes before setupListeners and sendRequest, since both dereference these view
        // fields immediately.
        initialiseViews();
        setupListeners();

        sendRequest("getAllSpentTokens", url);
    }

    /**
     * Initialises view elements
     */
    private void initialiseViews() {
        progressBar = findViewById(R.id.progress_loadData);
        noTransactionsLayout = findViewById(R.id.linear_noTransactions);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        fetchButton = findViewById(R.id.btn_fetchData);
        recyclerView = findViewById(R.id.recycler_tokenSpentDetail);
    }

    /**
     * Sets up view listeners
     */
    private void setupListeners() {
        // The try-again layout's button repeats the same "getAllSpentTokens" request with the same
        // URL.
        fetchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                tryAgainLayout.setVisibility(View.GONE);
                sendRequest("getAllSpentTokens", url);
            }
        });
    }

    @Override
    public final void sendRequest(String reqType, String url) {
        // Each request begins in the loading state, and the handlers reverse it when the reply or
        // an error arrives.
        progressBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);

        SpentRequest spentRequest = new SpentRequest(url,
                new SpentResponseHandler(this, reqType),
                new SpentErrorHandler(this));

        // A new queue is created and started on every call, using an HTTP stack from
        // HttpClientFactory, so repeated retries never share a queue.
        RequestQueue queue = Volley.newRequestQueue(currentActivity,
                new HurlStack(null, HttpClientFactory.createHttpClient(currentActivity)));
        // the queue's threads stop once its request is done
        queue.addRequestFinishedListener(request -> queue.stop());
        // The retry policy is set before the request is queued.
        spentRequest.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        queue.add(spentRequest);
    }
}

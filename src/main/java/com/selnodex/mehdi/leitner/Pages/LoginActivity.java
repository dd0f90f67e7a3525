/*
 * Runs the login screen, which takes a mobile number and an optional referrer code, checks the
 * number against G.mobilePattern and posts it to the referrer-check endpoint. On creation it
 * clears the shared caches and binds WordQueries to the default Realm. When the session's
 * loginState is 1, it shows the earn-money area and a token tour. It then asks the server for app
 * settings, and SettingsResponseListener fills in the token counter and the referrer field from
 * the reply. Two sendRequest overloads split the traffic: the (tag, url) form for settings, and
 * the (url, map) form for posts that show the progress dialog.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import callbacks.LoginErrorListener;
import callbacks.LoginRequest;
import callbacks.LoginResponseListener;

import models.AppRouter;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import io.realm.Realm;

import network.NoRetryPolicy;

import java.util.HashMap;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class LoginActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;
    public EditText mobileInput, referrerInput;
    public LinearLayout tokensLayout, earnMoneyLayout;
    public TextView tokenCountText;
    /**
     * These URLs are built once, when the activity is constructed, so later changes to
     * G.baseUrl do not reach an existing instance.
     */
    public String loginUrl = G.baseUrl + "/loginWithMobileRecieveCode";
    public String referrerCheckUrl = G.baseUrl + "/checkReferrerCode";
    public String settingsUrl = G.baseUrl + "/getAllAppSettings?appPackageName=" + G.packageName;
    /**
     * Filled from the input on each login press; requestLogin reads it, so it stays null until the
     * button has been pressed at least once.
     */
    public String mobileNumber;
    public String referrerCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The toolbar inherited from BaseActivity is hidden on this screen.
        linearToolbar.setVisibility(View.GONE);

        mobileInput = findViewById(R.id.edt_mobileNumber);
        referrerInput = findViewById(R.id.edt_referrerCode);



        // Shared caches are cleared before WordQueries is rebound to the default Realm instance on
        // the next line.
        BaseActivity.resetCaches();

        WordQueries.init(Realm.getDefaultInstance());

        tokenCountText = findViewById(R.id.txt_buyerTokenCount);
        tokensLayout = findViewById(R.id.linear_tokens);

        Button loginBtn = findViewById(R.id.btn_login);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobileNumber = mobileInput.getText().toString();
                referrerCode = referrerInput.getText().toString();

                // An empty number and a number that fails G.mobilePattern both get the same format
                // toast, and neither branch sends anything.
                if (mobileNumber.equals("")) {
                    Toast.makeText(getApplicationContext(), getLocalizedString(G.context, R.string.error_mobile_format), Toast.LENGTH_SHORT).show();
                } else if (!G.mobilePattern.matcher(mobileNumber).matches()) {

                    Toast.makeText(getApplicationContext(), getLocalizedString(G.context, R.string.error_mobile_format), Toast.LENGTH_SHORT).show();

                    if (!G.referrerPattern.matcher(referrerCode).matches()) {
                        referrerCode.equals("");
                    }
                } else {
                    // Only a number that matches the pattern reaches this branch, which is the
                    // sole path that contacts the server from the button.
                    Map<String, String> reqHash = new HashMap<>();
                    // The server key pairs the number with the package, e.g. "12345" becomes
                    // "12345@" + G.packageName; requestLogin sends the same form.
                    reqHash.put("mobile_number", mobileNumber + "@" + G.packageName);
                    // The referrer code is sent exactly as typed and may be an empty string.
                    reqHash.put("referrer_code", referrerCode);
                    reqHash.put("task", "checkReferrer");

                    sendRequest(referrerCheckUrl, reqHash);
                }


            }
        });

        earnMoneyLayout = findViewById(R.id.linear_earn_money);



        // The session is null-checked first; with loginState 1 the earn-money layout becomes
        // visible and the token tour runs.
        if(AppRouter.getSession()!=null) {
            if (AppRouter.getSession().loginState == 1) {
                earnMoneyLayout.setVisibility(View.VISIBLE);

                ShowcaseConfig config = new ShowcaseConfig();
                config.setDelay(100L);
                // The sequence ID is the key the showcase library uses to remember that this tour
                // has already been shown.
                MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "loginActivityShowCase");
                sequence.setConfig(config);
                MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(this);
                builder.setTarget(tokensLayout);
                builder.setContentText(R.string.tour_login_activity_token_count);
                builder.withCircleShape();
                builder.renderOverNavigationBar();
                builder.setShapePadding(BaseActivity.tourShapePadding);
                builder.setDismissOnTouch(true);
                sequence.addSequenceItem(builder.build());

                sequence.start();
            }
        }


        // The tag "getAllAppSettings" must match the check in SettingsResponseListener, or the
        // reply is never parsed.
        sendRequest("getAllAppSettings", settingsUrl);

    }

    public void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only when at least one result came back and the first permission was granted.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            ContextCompat.checkSelfPermission(this, "android.permission.READ_SMS");
        }
    }

    /**
     * Sends the login task with the number in the same "number@package" form as the referrer
     * check, plus the device MAC address and the package name.
     */
    public void requestLogin() {
        Map<String, String> reqHash = new HashMap<>();
        reqHash.put("mobile_number", mobileNumber + "@" + G.packageName);
        reqHash.put("mac_address", G.macAddress);
        reqHash.put("app_package_name", G.packageName);
        reqHash.put("task", "login");

        sendRequest(loginUrl, reqHash);
    }

    @Override
    public void sendRequest(String tag, String url) {
        // Settings replies go to SettingsResponseListener with the caller's tag, and failures go
        // to SettingsErrorListener.
        Request<String> request = new ApiRequest(url, new SettingsResponseListener(this, tag), new SettingsErrorListener(this));

        // Adding request to request queue
        RequestQueue queue = Volley.newRequestQueue(this);
        // Each call builds a fresh queue, and its retry policy is built from the shared
        // connectTimeout.
        request.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        queue.add(request);
    }

    public void sendRequest(String url, Map reqHash) {
        // The progress dialog is shown before the request is queued.
        progressDialog.show();
        // The map is cast to HashMap for both the listener and the request, so callers must pass a
        // HashMap or a ClassCastException is thrown.
        Request<String> request = new LoginRequest(url, new LoginResponseListener(this, (HashMap<String, String>) reqHash), new LoginErrorListener(this), (HashMap<String, String>) reqHash);

        //Adding request to request queue
        RequestQueue queue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        queue.add(request);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to this screen replaces WordQueries.cache with a new empty map.
        WordQueries.cache = new HashMap<>();
    }
}

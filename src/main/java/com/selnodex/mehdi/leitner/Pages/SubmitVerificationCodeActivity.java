package com.selnodex.mehdi.leitner.Pages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.AppRouter;
import data.RemoteSettings;
import data.WordQueries;

import com.selnodex.mehdi.leitner.G;

import app.playback.VerificationErrorListener;
import app.playback.VerificationRequest;
import app.playback.VerificationSuccessListener;

import settings.AppSettings;

import io.realm.RealmQuery;
import io.realm.y;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an SMS verification code, typed or read from an incoming SMS, and sends it to the login or
 * reset endpoint; a successful response restores the user's data and restarts the main screen.
 */
public class SubmitVerificationCodeActivity extends BaseActivity {

    public String loginUrl, resetUrl;

    public String mobileNumber;

    public ArrayList threads;

    public String operation;
    public String verificationCode;
    public EditText codeInput;
    public TextView counterText;

    public static final int unusedCode = 0;

    public y realm;

    public SubmitVerificationCodeActivity() {
        // submitCode picks one of these two endpoints based on the operation extra.
        loginUrl = G.baseUrl + "/submitVerificationCodeLogin";
        resetUrl = G.baseUrl + "/submitVerificationCodeResetMacAddressAndLogin";
        threads = new ArrayList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_verification_code);

        resetCaches();

        // Overwritten with a fixed value each time this screen opens; a successful login replaces
        // it with the server's wordsLastUpdateDate.
        prefsEditor.putString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        prefsEditor.commit();

        realm = y.i();
        final Intent myIntent = getIntent();

        operation = myIntent.getStringExtra("operation");

        linearToolbar.setVisibility(View.GONE);

        // An empty string if no number was stored; it is still sent, as "@" plus the package name.
        mobileNumber = prefs.getString("RefMobileNumber", "");

        codeInput = (EditText) findViewById(R.id.edt_verificationCode);

        counterText = (TextView) findViewById(R.id.txt_counter);

        // Counts down 180 s in 1 s ticks and shows whole seconds left, e.g. 179500 ms shows "179";
        // at zero the screen closes, so the code must be sent within three minutes.
        new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished) {
                counterText.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                finish();
            }
        }.start();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    public final void submitCode() {
        HashMap params = new HashMap();
        params.put("mobile_number", mobileNumber + "@" + G.packageName);
        params.put("code", verificationCode);
        params.put("task", "submitVerificationCode");
        params.put("app_package_name", G.packageName);

        // operation must not be null, since a switch on a null String throws NullPointerException;
        // any value other than these two sends no request.
        switch (operation) {
            case "changeMobile":
                params.put("mac_address", G.macAddress);
                params.put("app_package_name", G.packageName);
                params.put("word_last_update_date", AppSettings.wordLastUpdateDate);
                params.put("new_content_update_date", AppSettings.newContentUpdateDate);
                requestVerification(resetUrl, params);
                break;
            case "login":
                params.put("mac_address", G.macAddress);
                params.put("app_package_name", G.packageName);
                params.put("word_last_update_date", AppSettings.wordLastUpdateDate);
                params.put("new_content_update_date", AppSettings.newContentUpdateDate);
                requestVerification(loginUrl, params);
                break;
        }
    }

    public final void requestVerification(String url, Map params) {
        // A failure to show the dialog is ignored so the request still goes out.
        try {
            progressDialog.show();
        } catch (Exception e) {
        }

        // The success listener gets the same params map that is sent, so it sees exactly what was
        // submitted.
        VerificationRequest req = new VerificationRequest(url,
                new VerificationSuccessListener(this, (HashMap) params),
                new VerificationErrorListener(this), (HashMap) params);

        addRequest(req);
    }

    public void onBackClicked(View v) {
        finish();
    }

    public void onContinueClicked(View v) {
        verificationCode = codeInput.getText().toString();
        String errors = "";

        // The only check made is that the code is not empty.
        if (verificationCode.equals("")) {
            errors += "\n" + BaseActivity.getLocalizedString(G.context,
                    R.string.error_enter_verification_code);
        }

        if (!errors.equals("")) {
            final String NOTIFY_MESSAGE = getLocalizedString(G.context,
                    R.string.error_resolve_these_errors);

            BaseActivity.showErrorDialog(NOTIFY_MESSAGE, errors);
        } else {
            submitCode();
        }
    }

    /**
     * A missing key throws JSONException, which is only printed; anything already done before that
     * point stays applied, such as the saved backup time.
     */
    public final void handleLoginResponse(final JSONObject response) {
        try {
            AppSettings.lastBackupTime = System.currentTimeMillis();
            prefsEditor.putLong("RefLastBackUpDataDate", AppSettings.lastBackupTime);
            prefsEditor.commit();

            ArrayList userWords = WordQueries.parseUserWords(response.getJSONArray("userWords"));
            WordQueries.saveUserWords(realm, userWords);

            int aiipm = response.getInt("AIIPM");
            isPremium = (aiipm != 0);
            // parseBoolean gives true only for "true", ignoring case; any other text, including
            // "1", gives false.
            isBackupRunning = Boolean.parseBoolean(response.getString("canUseLeitner"));
            pendingUserName = response.getString("user_name");
            currentGameId = response.getInt("user_id");
            retryCount = response.getInt("user_tokens");

            JSONArray toRemoveBookIDs = response.getJSONArray("to_remove_book_ids_from_games");

            for (int i = 0; i < toRemoveBookIDs.length(); i++) {
                // Ids are turned into strings because pendingList is read as a list of String ids
                // when books are filtered.
                String sNumber = toRemoveBookIDs.get(i) + "";
                pendingList.add(sNumber);
            }

            JSONObject appSettings = response.getJSONObject("appSettings");
            wordImageCache = RemoteSettings.fromJson(appSettings);

            // Seven tasks work on the same response in parallel; all are joined before
            // PostLoginTask starts, so it sees their results.
            Thread t1 = new Thread(new FirstLoginResponseTask(response));
            threads.add(t1);
            t1.start();

            Thread t2 = new Thread(new SecondLoginResponseTask(response));
            threads.add(t2);
            t2.start();

            Thread t3 = new Thread(new ThirdLoginResponseTask(response));
            threads.add(t3);
            t3.start();

            Thread t4 = new Thread(new FourthLoginResponseTask(response));
            threads.add(t4);
            t4.start();

            Thread t5 = new Thread(new FifthLoginResponseTask(response));
            threads.add(t5);
            t5.start();

            Thread t6 = new Thread(new SixthLoginResponseTask(response));
            threads.add(t6);
            t6.start();

            Thread t7 = new Thread(new SeventhLoginResponseTask(response));
            threads.add(t7);
            t7.start();

            // join
            try {
                for (Object thread : threads) {
                    ((Thread) thread).join();
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            Thread t8 = new Thread(new PostLoginTask());
            // PostLoginTask is not joined and runs alongside the rest of this method.
            t8.start();

            loginToken = response.getString("token");
            AppSettings.wordLastUpdateDate = response.getString("wordsLastUpdateDate");

            prefsEditor.putString("RefWordLastUpdateDate", response.getString("wordsLastUpdateDate"));
            // Both keys get the same server date from wordsLastUpdateDate.
            prefsEditor.putString("RefNewlyPublishedBookCategoriesUpdateDate", response.getString("wordsLastUpdateDate"));
            codeInput.computeScroll();
            prefsEditor.putString("RefLoginToken", loginToken);
            prefsEditor.commit();

            WordQueries.processLoginResponse(response);

            RealmQuery query = realm.l();
            query.j(G.wordFilter);
            query.h(-1, "leitnerLevel");
            query.i(8, "leitnerLevel");
            WordQueries.leitnerWords = query.f();

            Intent intent1 = AppRouter.getInstance().createMainIntent();
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces all earlier flags, so the intent carries exactly CLEAR_TOP and
            // CLEAR_TASK.
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the bodies of every PDU and keeps only the digits, e.g. "Code: 4821" becomes "4821"; a
     * non-empty result fills the input and submits at once.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent i) {
            if (i.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = i.getExtras();

                SmsMessage[] msg = null;

                String str = "";
                // A broadcast with no extras is ignored.
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    msg = new SmsMessage[pdus.length];

                    for (int index = 0; index < msg.length; index++) {
                        msg[index] = SmsMessage.createFromPdu((byte[]) pdus[index]);
                        str += msg[index].getMessageBody().toString();
                    }

                    verificationCode = str.replaceAll("[^0-9]", "");

                    if (!verificationCode.equals("")) {
                        codeInput.setText(verificationCode);
                        hideKeyboard(SubmitVerificationCodeActivity.this);
                        submitCode();
                    }
                }
            }
        }
    };
}

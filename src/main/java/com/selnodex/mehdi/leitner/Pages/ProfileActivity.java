/*
 * Shows the user's profile: a greeting with the pending user name, a referral code with a copy
 * button, the token count, and a form to claim coins into a bank account given by a sheba number
 * and owner name. Three text watchers keep the shebaNumber, shebaOwnerName and tokenAmount fields
 * and the valid flags in step with the inputs. Each watcher ends by calling validateInputs, which
 * colours the claim button green or gray. Sheba values that pass validateAndSaveSheba go to shared
 * preferences and AppSettings, which onCreate reads to prefill the form. The claim button posts
 * the fields through sendTaskRequest, and a dialog collects a new user name for
 * ConfirmNameListener.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.android.material.textfield.TextInputLayout;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import app.playback.CancelClickListener;
import playback.ConfirmNameListener;
import playback.ProfileErrorListener;
import app.playback.ProfileResponseCallback;
import playback.TaskJsonRequest;

import settings.AppSettings;
import utils.HttpClientFactory;

import network.NoRetryPolicy;

import java.util.HashMap;
import java.util.Map;

/**
 * Names such as userTokens, appState, prefsEditor, connectTimeout, currentActivity and
 * getLocalizedString are not declared here and there are no static imports, so they come through
 * BaseActivity.
 */
public class ProfileActivity extends BaseActivity {


    /**
     * Both URLs are built once, when the class loads, from whatever G.baseUrl holds at that
     * moment.
     */
    public static String updateUserNameUrl = G.baseUrl + "/updateUserName";
    public static String spendTokensUrl = G.baseUrl + "/spendTokens";

    public Button checkShebaButton,claimCoinsButton;
    public TextView userNameText,tokenCountText;
    public TextInputLayout shebaNumberLayout,shebaOwnerNameLayout,tokenAmountLayout;
    public EditText shebaNumberInput,shebaOwnerNameInput,tokenAmountInput;
    /**
     * These hold the last accepted values, not the raw text. A sheba number shorter or longer than
     * 24 characters leaves the previous value in place.
     */
    public String shebaNumber = "",shebaOwnerName = "";
    /**
     * The starting amount is written into the amount input in onCreate before its watcher is
     * attached.
     */
    public int tokenAmount = 100;
    public boolean shebaNumberValid = false,shebaOwnerNameValid = false;

    public ProgressBar changeUserNameProgress,spendTokensProgress;


    /**
     * Both checks always run, so bad input for both shows two toasts and turns the button red.
     * Nothing is saved unless the number matches G.shebaPattern and the owner name is non-empty.
     */
    public static void validateAndSaveSheba(ProfileActivity profileActivity){
        boolean validShebaNumberValue =  G.shebaPattern.matcher(profileActivity.shebaNumber).matches();
        if(!validShebaNumberValue) {
            profileActivity.checkShebaButton.setBackgroundResource(R.drawable.bg_red_gradient_button);

            Toast.makeText(profileActivity, getLocalizedString(currentActivity, R.string.error_profile_activity_not_valid_sheba_number), Toast.LENGTH_SHORT).show();
        }
        boolean nonEmptyShebaOwnerName = !profileActivity.shebaOwnerName.equals("");
        if(!nonEmptyShebaOwnerName){

            profileActivity.checkShebaButton.setBackgroundResource(R.drawable.bg_red_gradient_button);

            Toast.makeText(profileActivity, getLocalizedString(currentActivity, R.string.error_profile_activity_not_valid_sheba_owner_name), Toast.LENGTH_SHORT).show();
        }
        if (validShebaNumberValue && nonEmptyShebaOwnerName) {

            // commit writes synchronously. AppSettings is then updated so the in-memory copy
            // matches what the next onCreate will prefill.
            prefsEditor.putString("RefUserShebaNumber",profileActivity.shebaNumber);
            prefsEditor.putString("RefShebaOwnerName",profileActivity.shebaOwnerName);
            prefsEditor.commit();
            AppSettings.shebaNumber = profileActivity.shebaNumber;
            AppSettings.shebaOwnerName = profileActivity.shebaOwnerName;

            profileActivity.checkShebaButton.setBackgroundResource(R.drawable.bg_green_gradient_button);

        }
    }

    public final void sendTaskRequest(final String url, Map<String,String> postData){
        // The cast means the caller must pass a HashMap; any other Map type would fail here.
        HashMap hashPostdata = (HashMap)postData;
        // The "task" entry chooses which progress bar to show. The same map is handed to both
        // callbacks so they know which task answered.
        if(hashPostdata.get("task")=="updateUserName")changeUserNameProgress.setVisibility(View.VISIBLE);
        if(hashPostdata.get("task")=="spendTokens")spendTokensProgress.setVisibility(View.VISIBLE);

        TaskJsonRequest taskJsonRequest = new TaskJsonRequest(url,  new ProfileResponseCallback(ProfileActivity.this,hashPostdata), new ProfileErrorListener(ProfileActivity.this,hashPostdata),postData);
        RequestQueue requestQueue;
        // A new queue is created on each call, using an HttpURLConnection stack with the
        // connection from HttpClientFactory.
        requestQueue = Volley.newRequestQueue(ProfileActivity.this, new HurlStack(null, HttpClientFactory.createHttpClient(ProfileActivity.this)));
        // retry policy built from the shared connection timeout
        taskJsonRequest.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        requestQueue.add(taskJsonRequest);
    }


    /**
     * Reads the current text, not the cached fields, so the button colour reflects what is on
     * screen even when a watcher kept an older value. It also overwrites both valid flags as a
     * side effect.
     */
    public final boolean validateInputs(){
        String shebaNumberStr = shebaNumberInput.getText().toString();
        String shebaOwnerNameStr = shebaOwnerNameInput.getText().toString();
        int tokenAmountValue = 0;
        // Only the length is checked here, not G.shebaPattern. For example, 23 characters fail and
        // any 24 characters pass.
        shebaNumberValid = shebaNumberStr.length() == 24;
        shebaOwnerNameValid = !shebaOwnerNameStr.equals("");
        // An empty amount field stays 0, which fails whenever minCoinAmount is above zero.
        if(tokenAmountInput.getText().toString().length()>0){
            tokenAmountValue = Integer.parseInt(tokenAmountInput.getText().toString());
        }
        // The range includes both ends. For example, with minCoinAmount 100 and userTokens 250,
        // any amount from 100 to 250 passes. If userTokens is below minCoinAmount, nothing passes.
        boolean tokenAmountValueValid = tokenAmountValue>=appState.minCoinAmount&&tokenAmountValue<=userTokens;

        if(shebaNumberValid&&shebaOwnerNameValid&&tokenAmountValueValid){
            claimCoinsButton.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_green_gradient_button));
            return true;
        }else{
            claimCoinsButton.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_gray_gradient_button));
            return false;
        }

    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile);
        // The profile section held in linearProfile is hidden on this page.
        linearProfile.setVisibility(View.GONE);
        changeUserNameProgress = findViewById(R.id.progress_changeUserName);

        claimCoinsButton = findViewById(R.id.btn_claimCoins);
        claimCoinsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When userTokens is below the minimum, the request is never sent, whatever the
                // inputs hold.
                if(userTokens<appState.minCoinAmount){
                    Toast.makeText(ProfileActivity.this,  getString(R.string.error_min_coin_amount,appState.minCoinAmount+""), Toast.LENGTH_SHORT).show();
                }else{
                    // The request sends the cached fields, which the watchers have already updated
                    // from the inputs that validateInputs just checked.
                    if (validateInputs()) {
                        Map<String, String> postData = new HashMap<String, String>();
                        postData.put("token_amount", tokenAmount + "");
                        postData.put("sheba_number", shebaNumber);
                        postData.put("sheba_owner_name", shebaOwnerName);
                        postData.put("task", "spendTokens");
                        sendTaskRequest(spendTokensUrl, postData);
                    } else {
                        Toast.makeText(ProfileActivity.this, getLocalizedString(currentActivity, R.string.toast_profile_activity_fill_all_fields), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        shebaNumberLayout = findViewById(R.id.inputLayoutShebaNumber);
        shebaNumberInput = findViewById(R.id.edt_shebaNumber);
        // The prefill runs before the watcher is attached, so opening the page does not call
        // validateAndSaveSheba or show errors.
        shebaNumberInput.setText(AppSettings.shebaNumber);
        shebaNumber = AppSettings.shebaNumber;
        shebaNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only a full 24-character entry is stored and checked against the pattern. Every
                // other length shows the field error and leaves shebaNumber unchanged.
                if(s.toString().length()==24){
                    shebaNumber = s.toString();
                    validateAndSaveSheba(ProfileActivity.this);
                    // Setting an empty string as the error clears the message on the layout.
                    shebaNumberLayout.setError("");
                    shebaNumberValid = true;
                }else{
                    shebaNumberValid = false;
                    shebaNumberLayout.setError(getLocalizedString(currentActivity,R.string.error_profile_activity_not_valid_sheba_number));
                }
                validateInputs();
            }
        });


        shebaOwnerNameLayout = findViewById(R.id.inputLayoutShebaOwnerName);
        shebaOwnerNameInput = findViewById(R.id.edt_shebaOwnerName);
        // As with the number, the prefill happens before the watcher exists, so it raises no
        // error.
        shebaOwnerNameInput.setText(AppSettings.shebaOwnerName);
        shebaOwnerName = AppSettings.shebaOwnerName;
        shebaOwnerNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each non-empty keystroke stores the name and calls validateAndSaveSheba. That
                // may show the sheba number toast again if the stored number still fails the
                // pattern.
                if(!s.toString().equals("")){
                    shebaOwnerName = s.toString();
                    validateAndSaveSheba(ProfileActivity.this);
                    shebaOwnerNameLayout.setError("");
                    shebaOwnerNameValid = true;
                }else{
                    shebaOwnerNameValid = false;
                    shebaOwnerNameLayout.setError(getLocalizedString(currentActivity,R.string.error_profile_activity_not_valid_sheba_owner_name));
                }
                validateInputs();
            }
        });

        tokenAmountLayout = findViewById(R.id.inputLayoutTokenAmount);
        tokenAmountInput = findViewById(R.id.edt_tokenAmount);
        // With the default of 100, the field starts at 100 without firing the watcher.
        tokenAmountInput.setText(tokenAmount+"");
        // The amount field is locked when userTokens cannot reach the minimum. onCreate sets this
        // state only once.
        if(userTokens<appState.minCoinAmount){
            tokenAmountLayout.setError(getString(R.string.error_min_coin_amount,appState.minCoinAmount+""));
            tokenAmountInput.setEnabled(false);
        }else{
            tokenAmountLayout.setError("");
            tokenAmountInput.setEnabled(true);
        }

        tokenAmountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                if(s.toString().length()>0){
                    // For example, with minCoinAmount 50 and userTokens 80, typing 90 sets
                    // tokenAmount to 90, fails the upper bound, and shows an error naming 50 and
                    // 80. Clearing the field sets 0 and fails the lower bound.
                    tokenAmount = Integer.parseInt(s.toString());
                }else{
                    tokenAmount = 0;
                }
                if(tokenAmount<appState.minCoinAmount||tokenAmount>userTokens){
                    tokenAmountLayout.setError(getString(R.string.error_min_and_max_coin_amount,appState.minCoinAmount+"",userTokens+""));
                }else {
                    tokenAmountLayout.setError("");
                }
                validateInputs();
            }
        });


        checkShebaButton = findViewById(R.id.btn_checkShebaNumber);
        // At start the button turns green only when the saved values pass both checks. Otherwise
        // it keeps the layout's own background.
        boolean validShebaNumberValue =  G.shebaPattern.matcher(shebaNumber).matches();
        if(validShebaNumberValue&&!shebaOwnerName.equals("")){
            checkShebaButton.setBackgroundResource(R.drawable.bg_green_gradient_button);
        }

        userNameText = findViewById(R.id.txt_userName);
        // The greeting is localized through G.context rather than this activity.
        userNameText.setText(getLocalizedString(G.context,R.string.games_activity_welcome_text)+" "+pendingUserName);

        ImageView checkShebaNumberImageButton = findViewById(R.id.img_checkShebaNumber);
        checkShebaNumberImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                validateAndSaveSheba(ProfileActivity.this);

            }
        });

        ImageView changeUserNameImageButton = findViewById(R.id.img_changeUserName);
        changeUserNameImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changeUserName();
            }
        });

        ImageView copyToClipboardImageButton = findViewById(R.id.img_copyToClipboard);
        copyToClipboardImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // copy the referral code to the clipboard
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard label is "referralCode"; the copied text is currentGameId as a
                // string.
                clipboard.setPrimaryClip(ClipData.newPlainText("referralCode", currentGameId + ""));
            }
        });

        TextView referralCodeTxt = findViewById(R.id.txt_referralCode);
        // The trailing space is part of the displayed text.
        referralCodeTxt.setText(getLocalizedString(currentActivity,R.string.activity_profile_your_referral_code_txt) + " " + currentGameId + " ");

        tokenCountText = findViewById(R.id.txt_tokenCount);
        // The count shown is read once here and is not refreshed by anything on this page.
        tokenCountText.setText(userTokens+"");

        TextView coinHintsTxt = findViewById(R.id.txt_coinHints);
        // The hint gets two arguments: the minimum claim and the coins given per referral.
        coinHintsTxt.setText(getString(R.string.activity_profile_referral_hint_txt,appState.minCoinAmount+"",appState.referralCoinAmount+""));

        Button showAllSpentTokens = findViewById(R.id.btn_showAllSpentTokes);
        showAllSpentTokens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity,TokenSpentDetailsActivity.class);
                startActivity(intent);
            }
        });

        Button tokenDistributionDetailBtn = findViewById(R.id.btn_tokenDistributionDetail);
        tokenDistributionDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(currentActivity,TokenDistributionDetailActivity.class);
                startActivity(intent);
            }
        });

        // This must be found before any claim can be sent, since sendTaskRequest makes it visible.
        spendTokensProgress = findViewById(R.id.progress_spendTokens);

        // Runs last so that every view it touches has already been found, and so the claim
        // button's first colour matches the prefilled values.
        validateInputs();
    }

    private void changeUserName() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The English title is set first and replaced by a Persian one only when the language
        // setting is "fa".
        alert.setTitle("Change Username (max 20 characters)");
        if(AppSettings.language.equals("fa")){
            alert.setTitle("تغییر نام کاربری (حداکثر20 کاراکتر)");
        }

        LinearLayout container = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins are in pixels here, so the visible inset depends on screen density.
        params.setMargins(100, 60, 100, 0);

        final EditText input = new EditText(this);
        input.setText(pendingUserName);
        input.setTextSize(14);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        input.requestFocus();
        // LengthFilter stops input beyond 20 characters, which matches the limit in the title.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        input.setLayoutParams(params);

        container.addView(input);

        alert.setView(container);

        // The listener gets the EditText itself, so it reads the name when the button is pressed,
        // not now.
        alert.setPositiveButton(getResources().getString(R.string.btn_confirm), new ConfirmNameListener(this, input));
        alert.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelClickListener());

        Dialog dialog = alert.create();
        // The window exists only after create(). The flag opens the soft keyboard as soon as the
        // dialog shows.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }


}

/*
 * Shows the start screen, sends any saved crash report, and asks the server whether this app
 * version may go on before opening login. onCreate reads crash flags from prefs, fills the
 * localized texts, wires the update, continue and retry buttons, and starts two threads that make
 * the download folders and list downloaded listening files. Network callbacks drive the check:
 * onNetworkConnected calls checkAppVersion, which picks the loginWithToken or checkVersion
 * endpoint by whether a login token is stored and sends through sendRequest. handleResponse reads
 * the reply's status and opens login, shows the update panel and dialog, or offers a retry.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import models.AppRouter;
import model.AudioFiles;
import models.PackageItem;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import app.playback.ContinueClickListener;
import callbacks.ParamsRequest;
import app.playback.ResponseListener;
import app.playback.SplashStateListener;
import app.playback.UpdateClickListener;

import settings.AppSettings;

import io.realm.Realm;

import network.NoRetryPolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Opened in onCreate and closed in onDestroy.
     */
    public Realm realm;
    public LinearLayout disconnectedLayout;
    public LinearLayout updateAppLayout;
    public LinearLayout tryAgainLayout;
    public ProgressBar loadingProgress;
    public Button tryAgainButton;
    public Button updateButton;
    public Button continueButton;
    /**
     * Endpoints built on G.baseUrl; checkAppVersion chooses between the first and third, and the
     * crash report uses the second.
     */
    public final String loginWithTokenUrl = G.baseUrl + "/loginWithToken";
    public final String reportUrl = G.baseUrl + "/report";
    public final String checkVersionUrl = G.baseUrl + "/checkVersion";
    /**
     * Holds the two worker threads started in onCreate.
     */
    public ArrayList<Thread> threads = new ArrayList<>();
    public static final int startCount = 0;
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The crash flag and report are read before anything else so the report can go out at once
        // below.
        AppSettings.appCrashed = BaseActivity.prefs.getBoolean("RefAppCrashed", false);
        AppSettings.crashReport = BaseActivity.prefs.getString("RefCrashReport", "");
        BaseActivity.resetCaches();

        setContentView(R.layout.activity_splash_screen);
        BaseActivity.updateMessage = BaseActivity.getLocalizedString(this, R.string.dialog_go_to_update_page_desc);

        // The crash report goes through the same sendRequest path as the version check, tagged
        // with task reportCrash.
        if (AppSettings.appCrashed) {
            Map<String, String> headers = new HashMap<>();
            headers.put("report", AppSettings.crashReport);
            headers.put("task", "reportCrash");
            sendRequest(reportUrl, headers);
        }

        updateAppLayout = findViewById(R.id.linear_updateApp);
        TextView topHeadingText = findViewById(R.id.txt_topHeading);
        topHeadingText.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_learn_words));
        TextView bottomHeadingText = findViewById(R.id.txt_bottomHeading);
        bottomHeadingText.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_fast_and_easy));

        TextView devText = findViewById(R.id.txt_developers);
        devText.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_developers_txt));
        TextView groupText = findViewById(R.id.txt_ELingoPlusGroup);
        groupText.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_ELingoPlus_group));

        updateButton = findViewById(R.id.btn_updateApp);
        updateButton.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_update_btn));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The user's words are backed up before leaving for the download page whose URL
                // came from the 480 reply.
                backupUserWords();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(BaseActivity.appPageUrl));
                startActivity(intent);
            }
        });

        continueButton = findViewById(R.id.btn_continue);
        continueButton.setText(BaseActivity.getLocalizedString(this, R.string.btn_continue_text));
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                routeAfterSplash(SplashScreenActivity.this);
            }
        });

        realm = Realm.getDefaultInstance();
        // Reset to an empty set on each splash start.
        PackageItem.availablePackages = new HashSet<>();
        // Folder creation and the listening-file listing run off the main thread.
        Thread thread = new Thread(new SplashScreenActivity.CreateDownloadFoldersTask());
        threads.add(thread);
        thread.start();


        Thread thread2 = new Thread(new SplashScreenActivity.ListListeningFilesTask());
        threads.add(thread2);
        thread2.start();

        linearToolbar.setVisibility(View.GONE);

        disconnectedLayout = findViewById(R.id.linear_disconnected);
        tryAgainLayout = findViewById(R.id.linear_tryAgain);
        loadingProgress = findViewById(R.id.progress_loadData);
        tryAgainButton = findViewById(R.id.btn_tryAgain);
        tryAgainButton.setText(BaseActivity.getLocalizedString(this, R.string.activity_splash_try_again_btn));
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always sends the fixed version string, unlike continue, which sends
                // serverAppVersion.
                checkAppVersion("1.36");
                tryAgainLayout.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Continuing past a non-crucial update is re-checked only with both a stored version and a
     * login token. The version sent is the server-reported one that the 480 response saved in
     * serverAppVersion. Without both, the user goes straight to login.
     */
    public static void routeAfterSplash(SplashScreenActivity activity) {

        if (!BaseActivity.serverAppVersion.equals("") && !BaseActivity.loginToken.equals("")) {
            activity.checkAppVersion(BaseActivity.serverAppVersion);
            activity.loadingProgress.setVisibility(View.VISIBLE);
            activity.updateAppLayout.setVisibility(View.GONE);
        } else {
            Intent intent = new Intent(G.context, LoginActivity.class);
            activity.startActivity(intent);
        }

    }

    @Override
    public final void onNetworkConnected() {
        // Each reconnection hides every panel and sends a fresh version check.
        isNetworkConnected = true;
        disconnectedLayout.setVisibility(View.GONE);
        updateAppLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        checkAppVersion("1.36");
    }

    @Override
    public final void onNetworkDisconnected() {
        // Losing the network leaves only the disconnected panel, with no spinner.
        isNetworkConnected = false;
        disconnectedLayout.setVisibility(View.VISIBLE);
        updateAppLayout.setVisibility(View.GONE);
        tryAgainLayout.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    public final void sendRequest(String url, final Map<String, String> params) {

        // The cast needs a HashMap; every caller in this class builds one, and any other Map would
        // throw ClassCastException.
        final HashMap<String, String> hashParams = (HashMap<String, String>) params;

        Request<String> request = new ParamsRequest(url, new ResponseListener(this, hashParams), new SplashStateListener(this), hashParams);
        // A new Volley queue is created for each request.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        request.setRetryPolicy(new NoRetryPolicy(BaseActivity.connectTimeout));
        requestQueue.add(request);
    }

    /**
     * With a token stored it sends the given version plus device and update-date fields to
     * loginWithToken; without one it always sends "1.36" to checkVersion and ignores the argument.
     * routeAfterSplash passes serverAppVersion only when a token exists, so its value always
     * reaches the loginWithToken branch.
     */
    public final void checkAppVersion(String appVersion) {
        Map<String, String> headers = new HashMap<>();
        if (!BaseActivity.loginToken.equals("")) {
            headers.put("mac_address", G.macAddress);
            headers.put("version", appVersion);
            headers.put("word_last_update_date", AppSettings.wordLastUpdateDate);
            headers.put("new_content_update_date", AppSettings.newContentUpdateDate);
            headers.put("app_package_name", G.packageName);
            headers.put("task", "loginWithToken");
            sendRequest(loginWithTokenUrl, headers);
        } else {
            headers.put("version", "1.36");
            headers.put("app_package_name", G.packageName);
            headers.put("task", "checkVersion");
            sendRequest(checkVersionUrl, headers);
        }
    }

    public final void handleResponse(String incomingData) {

        // The spinner is hidden first; an empty response or a status other than 200 and 480
        // offers the retry button.
        loadingProgress.setVisibility(View.INVISIBLE);


        if (!incomingData.equals("")) {
            try {
                // The reply must hold an integer "status"; if it is missing, a JSONException leads
                // to the retry panel.
                JSONObject mainObject = new JSONObject(incomingData);
                int statusCode = mainObject.getInt("status");

                if (statusCode == 200) {
                    // The products are parsed before login opens; a missing "ourProducts" array
                    // throws, so login never starts and retry is shown.
                    JSONArray ourProductsJsonArray = mainObject.getJSONArray("ourProducts");
                    AppRouter.ourProducts = AppRouter.parseProducts(ourProductsJsonArray);
                    Intent mainIntent = new Intent(SplashScreenActivity.this, LoginActivity.class);
                    startActivity(mainIntent);
                }

                // An update reply stores its download page, server version and message, and shows
                // the update panel and dialog. is_crucial 1 marks a required update, and then the
                // continue button stays hidden.
                if (statusCode == 480) {
                    BaseActivity.hasAppUpdate = true;
                    loadingProgress.setVisibility(View.GONE);
                    updateAppLayout.setVisibility(View.VISIBLE);
                    String updateDescription = mainObject.getString("update_description");
                    BaseActivity.updateMessage = G.localize(updateDescription, AppSettings.language);
                    BaseActivity.isUpdateRequired = mainObject.getInt("is_crucial") == 1;
                    if (!BaseActivity.isUpdateRequired) {
                        continueButton.setVisibility(View.VISIBLE);
                    }
                    BaseActivity.appPageUrl = mainObject.getString("downloadPage");
                    BaseActivity.serverAppVersion = mainObject.getString("server_app_version");
                    showUpdateDialog(BaseActivity.updateMessage, BaseActivity.isUpdateRequired);
                }
                // Status 450 shows an error dialog; it and every status but 200 and 480 offer a retry.
                if (statusCode == 450) {
                    BaseActivity.showErrorDialog(
                            BaseActivity.getLocalizedString(this, R.string.dialog_send_sms_failed_title),
                            BaseActivity.getLocalizedString(this, R.string.dialog_send_sms_failed_desc));
                }
                if (statusCode != 200 && statusCode != 480)
                    tryAgainLayout.setVisibility(View.VISIBLE);

            } catch (JSONException e) {
                // Malformed JSON offers a retry and hides the spinner.
                tryAgainLayout.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                e.printStackTrace();
            }

        } else {
            tryAgainLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Update is always offered; Continue is added only for non-crucial updates, so a required
     * update leaves only the download path.
     */
    public final void showUpdateDialog(String message, boolean isCrucial) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle(BaseActivity.getLocalizedString(this, R.string.dialog_go_to_update_page_title));
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, BaseActivity.getLocalizedString(this, R.string.btn_update), new UpdateClickListener(this));

        if (!isCrucial)
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, BaseActivity.getLocalizedString(this, R.string.btn_continue_text), new ContinueClickListener(this));
        alertDialog.show();

    }

    /** Makes the download folders the pages unpack listening files and package images into. */
    public static final class CreateDownloadFoldersTask implements Runnable {
        @Override
        public void run() {
            // mkdirs also creates missing parents; an existing folder makes it return false, which
            // is ignored.
            new File(BaseActivity.downloadsDir, "listening").mkdirs();
            new File(BaseActivity.downloadsDir, "packageImages").mkdirs();
        }
    }

    /** Lists the listening files downloaded on earlier runs. */
    public static final class ListListeningFilesTask implements Runnable {
        @Override
        public void run() {
            // The result lands in a static field written from this worker thread.
            AudioFiles.downloadedFiles = BaseActivity.listFilesWithSuffix("/listening", ".mp3");
        }
    }
}

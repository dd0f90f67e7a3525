/*
 * Gives every page a shared frame: setContentView wraps the page layout in activity_base, whose
 * drawer, search box and navigation entries it wires to listeners. onCreate installs a crash
 * handler, opens SharedPreferences and sets downloadsDir. onResume reloads AppSettings from those
 * preferences, makes the page currentActivity, may restart it in the stored language, and
 * registers networkReceiver, which onPause unregisters. The public static fields are shared by
 * pages and helpers, so static methods such as showErrorDialog, logout and submitGameScore act on
 * the page resumed last and on the views its setContentView built. Requests go through addRequest,
 * and DownloadImagesTask fetches and unpacks a media zip.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocaleManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import adapters.WordSearchAdapter;

import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;

import handlers.BackupClickListener;
import handlers.BuyPackagesClickListener;
import app.playback.ChoseTestClickListener;
import handlers.CloseMenuClickListener;
import handlers.ContactUsClickListener;
import handlers.SpeakTask;
import handlers.FadeOutListener;
import handlers.GamesClickListener;
import handlers.GetBackupClickListener;
import handlers.HighScoreDismissListener;
import handlers.HighScoresClickListener;
import handlers.ImageDownloadThread;
import handlers.ImageLoadThread;
import app.playback.LeitnerBooksClickListener;
import handlers.LogoutClickListener;
import handlers.MenuClickListener;
import handlers.OtherProductsClickListener;
import handlers.PostErrorListener;
import handlers.PostRequest;
import handlers.PostResponseListener;
import handlers.ProfileClickListener;
import handlers.ResendScoreClickListener;
import handlers.ResetTourClickListener;
import handlers.SearchItemClickListener;
import handlers.SettingsClickListener;
import handlers.ShareAppClickListener;
import handlers.StatisticsClickListener;
import handlers.UpdateAppClickListener;
import app.playback.CancelClickListener;
import app.playback.WordCardBottomSheet;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import com.github.mikephil.charting.data.PieEntry;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import data.Book;
import data.BookCatalog;
import data.RemoteSettings;
import data.Word;
import data.WordQueries;
import enums.ContentType;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;
import model.AudioFiles;
import models.AppRouter;
import models.PackageItem;
import network.NoRetryPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import settings.AppSettings;
import utils.TextToSpeechInitializer;
import utils.HtmlImageGetter;
import utils.HttpClientFactory;
import utils.ZipUtils;

/**
 * A subclass must call setContentView(int) during onCreate, after super.onCreate. onResume reads
 * linearBuyPackages and onStop reads drawerLayout, and both are assigned only in setContentView.
 * setContentView in turn reads hasLeitnerWords, which super.onCreate computes.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Compared with Book.untimedBookId in showTimesUpDialog to hide the high-scores row.
     */
    public static int selectedBookId;
    public static boolean isFirstRun;
    /**
     * The URL that downloadImagesZip hands to DownloadImagesTask; it must be set before that call.
     */
    public static String downloadUrl;
    /**
     * Written by setAppLocale, changeLanguage and the language branch of onResume, so it holds the
     * locale most recently applied by any page.
     */
    public static Locale appLocale;
    public static boolean isActivityVisible;
    public static boolean isSpeechAvailable;
    /**
     * Replaced on every speakDelayed call, so onDestroy can only reach the handler of the latest
     * call.
     */
    public static Handler delayHandler;
    /**
     * Created anew in each onCreate, so the latest page's instance replaces the earlier one. Its
     * player is stopped in onStop and onDestroy of any page.
     */
    public static TextToSpeechInitializer textToSpeechInitializer;
    public static SharedPreferences.Editor prefsEditor;
    /**
     * Both preference fields are assigned in onCreate. Every static helper that stores a setting
     * commits through prefsEditor, so those helpers need at least one page to have been created
     * first.
     */
    public static SharedPreferences prefs;
    public static LinearLayout linearLogout;
    public static ProgressBar progressBackup;
    /**
     * Replaced by each setContentView and by each showErrorDialog call, so it refers to the dialog
     * built most recently.
     */
    public static androidx.appcompat.app.AlertDialog messageDialog;
    public static ProgressBar progressGetBackup;
    public static LinearLayout linearBackUp;
    public static LinearLayout linearGetBackUp;
    /**
     * pendingBookId and pendingScore are filled by submitGameScore just before the request is
     * queued.
     */
    public static String pendingBookId;
    public static RemoteSettings appState;
    public static int pendingScore;
    /**
     * When true, a status-200 reply in handleBackupResponse calls logout after the success toast.
     */
    public static boolean isForLogout;
    /**
     * Set by submitGameScore. While it is true, a later call reuses the dialog views from the
     * earlier one instead of building a new dialog.
     */
    public static boolean isScoreSubmitting;
    /**
     * Cleared by updateLeitnerCounts whenever it is true.
     */
    public static boolean isWordDataChanged;
    public static TextView txtNewHighScore;
    public static RelativeLayout relativeResendScore;
    public static ProgressBar progressResendScore;
    public static ProgressBar progressLogOut;
    public static int gameMode;
    public static int currentGameId;
    public static int selectedGame;
    public static int selectedPosition;
    /**
     * Assigned in onResume, so the static dialogs, logout, applyHtmlText and addRequest always
     * work with the page that resumed last.
     */
    public static BaseActivity currentActivity;
    public static int answerCount;
    /**
     * Loaded from RefLoginToken in onCreate ("" if absent), cleared by logout, and sent as the
     * Authorization header by the POST branch of DownloadImagesTask.
     */
    public static String loginToken;
    /**
     * The value 2 makes DownloadImagesTask send a JSON POST built from requestParams. Any other
     * value leaves the connection's default method.
     */
    public static int requestMethodType;
    public static ArrayList chartColors = new ArrayList<>();
    public static boolean hasAppUpdate = false;
    public static String appPageUrl = G.siteUrl;
    public static String extraText = "";
    public static Boolean isGameUnlocked = Boolean.FALSE;
    public static String lastSearch = "";
    public static Boolean isLeitnerUnlocked = Boolean.FALSE;
    public static String selectedWord = "";
    public static int userTokens = 0;
    /**
     * Base URL with /submitScore appended. submitGameScore posts here.
     */
    public static String submitScoreUrl = G.baseUrl + "/submitScore";
    public static ArrayList wordList = new ArrayList<>();
    /**
     * Its keys are cast to String when DownloadImagesTask builds the JSON body, so they must be
     * strings.
     */
    public static HashMap requestParams = new HashMap<>();
    public static String selectedCategory = "";
    public static boolean isPremium = false;
    public static String currentBookName = "";
    public static String downloadsDir = "";
    /**
     * WordPopupBridge tries these endings in array order when an exact word is not found.
     */
    public static String[] englishSuffixes = {"ing", "ly", "ed", "s", "es", "er", "en", "est", "'s", "'t"};
    /**
     * Handed to NoRetryPolicy for every request queued through addRequest.
     */
    public static int connectTimeout = 50000;
    public static ArrayList gameWords = new ArrayList<>();
    /**
     * Controls whether DownloadImagesTask shows and updates downloadProgressDialog. It is read
     * again at each stage, so changing it mid-download changes only the later stages.
     */
    public static boolean showProgressDialog = true;
    public static int tourShapePadding = 20;
    public static boolean hasLeitnerWords = false;
    public static Boolean isTestUnlocked = Boolean.FALSE;
    public static int testType;
    public static ArrayList<PieEntry> chartEntries = new ArrayList<>();
    public static String chartLabel = "";
    public static String chartCaption;
    public static String pendingUserName;
    public static ArrayList<String> gameExcludedBookIds = new ArrayList<>();
    public static boolean isUpdateRequired;
    public static boolean isBackupRunning;
    public static String serverAppVersion = "";
    public static String updateMessage;

    public WordSearchAdapter wordAdapter;
    public LinearLayout linearMenu;
    /**
     * Created in setContentView. GetBackupErrorListener cancels it when a restore request fails.
     */
    public ProgressDialog progressDialog;
    public LinearLayout linearBuyPackages;
    public LinearLayout linearStatistics;
    public DrawerLayout drawerLayout;
    public LinearLayout linearShareApp;
    public LinearLayout linearProfile;
    public FrameLayout activityContent;
    /**
     * Set to downloadsDir by downloadImagesZip. DownloadImagesTask unzips into it.
     */
    public File downloadDir;
    /**
     * Built by onCreateDialog(0). DownloadImagesTask moves it through 0 to 100 and dismisses it
     * when done.
     */
    public ProgressDialog downloadProgressDialog;
    public Intent recognizerIntent;
    public LinearLayout linearCloseButton;
    public LinearLayout linearToolbar;
    public LinearLayout linearBottomNavigation;
    public LinearLayout linearOtherProducts;
    /**
     * Same view as linearBottomNavigation. headerPurchaseView is likewise the same view as
     * linearBuyPackages.
     */
    public View headerOptionsView;
    public View headerPurchaseView;
    public AutoCompleteTextView searchWordInput;
    public TextView txtLeitnerCount;
    public GlideGifView gifLeitner;
    public GlideGifView gifTestActivity;
    /**
     * Time in milliseconds of the last back press that started the three-second exit window in
     * onBackPressed.
     */
    public long lastBackPressTime;
    public Toast exitToast;
    public LinearLayout linearUpdateApp;
    public String restoreUrl = G.baseUrl + "/backupGetUserWords";
    public String backupUrl = G.baseUrl + "/backupUserWords";
    /**
     * Set in onCreate from getLanguageCode, so it is only "fa" or "en". onResume compares it with
     * AppSettings.language to decide on a restart.
     */
    public String currentLanguage = "en";
    public boolean isNetworkConnected = false;
    /**
     * Registered at the end of onResume and unregistered in onPause, so it only fires while the
     * page is in the foreground.
     */
    public BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network calls onNetworkDisconnected. An active network that is not
            // connected calls neither hook, so isNetworkConnected keeps its previous value.
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()) {
                    BaseActivity.this.onNetworkConnected();
                }
            } else {
                BaseActivity.this.onNetworkDisconnected();
            }
        }
    };
    /**
     * isDoubleBackEnabled starts false, so back presses go straight to the superclass until a
     * subclass turns it on.
     */
    public boolean isExitPending = false;
    public boolean isDoubleBackEnabled = false;

    /**
     * Returns false for directories as well as for missing paths. The image loaders use it to skip
     * downloading when the file is already cached.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists() && !file.isDirectory();
    }

    /**
     * Each cache gets a new empty collection instead of being cleared. Code still holding a
     * reference to an old map or set keeps seeing its old contents. logout calls this first.
     */
    public static void resetCaches() {
        Book.booksById = new HashMap<>();
        Book.booksByKey = new HashMap<>();
        Book.bookList = new ArrayList<>();
        AudioFiles.byCategory = new HashMap<>();
        AudioFiles.audioList = new ArrayList<>();
        PackageItem.packagesById = new HashMap<>();
        PackageItem.packagesByKey = new HashMap<>();
        PackageItem.availablePackages = new HashSet<>();
        BookCatalog.bookSet = new HashSet<>();
        BookCatalog.bookMap = new HashMap<>();
        BookCatalog.categoryMap = new HashMap<>();
        BookCatalog.detailMap = new HashMap<>();
        BookCatalog.bookIdsByCategory = new HashMap<>();
        BookCatalog.downloadedBooks = new HashSet<>();
        WordQueries.selectedWords = new HashSet<>();
    }

    /**
     * downloads urls[0] to downloadsDir/images.zip, overwriting any earlier file. It then passes
     * the zip to ZipUtils.unzip and runs the rename pass. Progress is shown only while
     * showProgressDialog is true.
     */
    public final class DownloadImagesTask extends AsyncTask<String, String, String> {

        /**
         * showDialog(0) is routed to onCreateDialog(0), which builds the downloadProgressDialog
         * that the later progress and finish callbacks use.
         */
        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            if (BaseActivity.showProgressDialog) {
                BaseActivity.this.showDialog(0);
            }
        }

        @Override
        protected final String doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                if (BaseActivity.requestMethodType == 2) {
                    connection.setRequestMethod("POST");
                    connection.setDoInput(true);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", BaseActivity.loginToken);
                    // Every requestParams entry becomes a top-level JSON field. The body is
                    // written before connect() and before the response stream is read.
                    JSONObject body = new JSONObject();
                    for (Map.Entry entry : (Set<Map.Entry>) BaseActivity.requestParams.entrySet()) {
                        body.put((String) entry.getKey(), entry.getValue());
                    }
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(body.toString().getBytes("UTF-8"));
                    outputStream.flush();
                    outputStream.close();
                }
                connection.connect();
                int contentLength = connection.getContentLength();
                InputStream bufferedInputStream = new BufferedInputStream(connection.getInputStream(), 8192);
                OutputStream fileOutputStream = new FileOutputStream(BaseActivity.downloadsDir + "/images.zip");
                byte[] buffer = new byte[1024];
                long total = 0;
                while (true) {
                    int read = bufferedInputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    total += read;
                    // Progress is the rounded-down percent of bytes read so far. With
                    // contentLength 200000 and 50000 bytes read, (100*50000)/200000 publishes
                    // "25".
                    publishProgress("" + ((int) ((100 * total) / contentLength)));
                    fileOutputStream.write(buffer, 0, read);
                }
                fileOutputStream.flush();
                fileOutputStream.close();
                bufferedInputStream.close();
                return null;
            } catch (Exception e) {
                Log.e("Error: ", "error");
                return null;
            }
        }

        @Override
        protected final void onProgressUpdate(String... progress) {
            // The value arrives as the decimal string published in doInBackground and is parsed
            // back to an int for the 0 to 100 scale set in onCreateDialog.
            if (BaseActivity.showProgressDialog) {
                BaseActivity.this.downloadProgressDialog.setProgress(Integer.parseInt(progress[0]));
            }
        }

        @Override
        protected final void onPostExecute(String result) {
            try {
                // Resets and dismisses the dialog only when it was shown. Any exception from the
                // dialog is ignored so that the unzip still runs.
                if (BaseActivity.showProgressDialog) {
                    BaseActivity.this.downloadProgressDialog.setProgress(0);
                    BaseActivity.this.downloadProgressDialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            String zipPath = BaseActivity.downloadsDir + "/images.zip";
            // the zip is deleted only after ZipUtils.unzip returns without an IOException; otherwise it
            // stays until the next download overwrites it.
            if (new File(BaseActivity.downloadsDir).canWrite()) {
                try {
                    ZipUtils.unzip(zipPath, BaseActivity.this.downloadDir.getPath());
                    new File(zipPath).delete();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            BaseActivity.this.onDownloadFinished();
        }
    }

    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories. A plain file is deleted directly.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Animates alpha from 0 to 1 over duration milliseconds after startDelay. The view becomes
     * VISIBLE only on the first animation frame, not when this method is called.
     */
    public static void fadeInView(final View view, int duration, int startDelay) {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
            }
        });
        animator.start();
    }

    /**
     * Lists only regular files in downloadsDir plus folder; a missing folder gives an empty list.
     * Each file adds one entry per "/"-separated suffix, so ".x/.y" turns a.mp3 into "a.mp3.x" and
     * "a.mp3.y". An empty suffixes string splits into one empty element, so each file adds just
     * its plain name.
     */
    public static ArrayList listFilesWithSuffix(String folder, String suffixes) {
        ArrayList names = new ArrayList();
        String[] suffixList = suffixes.split("/");
        File[] files = new File(downloadsDir + folder).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    for (String name : suffixList) {
                        if (!suffixes.equals("")) {
                            name = file.getName() + name;
                        } else {
                            name = file.getName();
                        }
                        names.add(name);
                    }
                }
            }
        }
        return names;
    }

    /**
     * Copies the context's configuration and swaps in the locale from AppSettings.language. The
     * text therefore follows the app's language setting even when the context's own resources use
     * another locale.
     */
    public static String getLocalizedString(Context context, int resId) {
        Locale locale = new Locale(AppSettings.language);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getText(resId).toString();
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * on API 29 and above no storage permission is asked for. Below that, a 0 from checkSelfPermission
     * returns true. Otherwise request code 1 goes to requestPermissions and false is returned, so callers
     * must stop here.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
        return false;
    }

    /**
     * Requires currentActivity and prefsEditor to be set. It clears the in-memory caches and the
     * user data in the default Realm, starts LoginActivity with CLEAR_TOP, empties the stored
     * token, sets RefAppShouldDownloadBackupData to true, and finishes the current page.
     */
    public static void logout() {
        resetCaches();
        WordQueries.clearUserData(Realm.getDefaultInstance());
        Intent intent = new Intent(currentActivity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        currentActivity.startActivity(intent);
        loginToken = "";
        prefsEditor.putBoolean("RefAppShouldDownloadBackupData", true);
        prefsEditor.putString("RefLoginToken", "");
        prefsEditor.commit();
        currentActivity.finish();
    }

    /**
     * A saturation of 0 turns the image to greyscale, and an image alpha of 128 out of 255 draws
     * it at about half opacity.
     */
    public static void setGrayscale(ImageView imageView) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        imageView.setImageAlpha(128);
    }

    /**
     * Both spinners are hidden first. An empty response does nothing more. Status 200 shows the
     * success toast, logs out if isForLogout is set, then stores the backup time. Status 404 or
     * 500 shows the failure dialog, other statuses show nothing, and unparsable JSON or a missing
     * "status" field shows the failure dialog.
     */
    public static void handleBackupResponse(String response) {
        progressBackup.setVisibility(View.GONE);
        progressLogOut.setVisibility(View.GONE);
        if (!response.equals("")) {
            try {
                int status = new JSONObject(response).getInt("status");
                if (status == 200) {
                    Toast.makeText(G.context, getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_backup_successful), Toast.LENGTH_SHORT).show();
                    if (isForLogout) {
                        // logout runs before the backup time is stored. Both write through the
                        // same static editor and each commits, so the time is still saved.
                        logout();
                    }
                    AppSettings.lastBackupTime = System.currentTimeMillis();
                    prefsEditor.putLong("RefLastBackUpDataDate", AppSettings.lastBackupTime);
                    prefsEditor.commit();
                }
                if (status != 404 && status != 500) {
                } else {
                    showErrorDialog(getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.dialog_login_failed_title), getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_backup_unsuccessful));
                }
            } catch (JSONException e) {
                showErrorDialog(getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.dialog_login_failed_title), getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_backup_unsuccessful));
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the map as a JSON array of one-key objects, so {"5":"1","7":"0"} becomes
     * [{"5":"1"},{"7":"0"}]. onResume reads this layout back into AppSettings.categoryProgress. On
     * a JSONException nothing is stored.
     */
    public static void saveLearnedCategories(HashMap<String, String> map) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(key, value);
                jsonArray.put(jsonObject);
            }
            prefsEditor.putString("RefLearnEnglishCategoryIdIsLearnedMap", jsonArray.toString());
            prefsEditor.commit();
        } catch (JSONException ignored) {
        }
    }

    /**
     * Each name is cut at the last occurrence of suffix, so "a.mp3" with ".mp3" becomes "a", and
     * "a.mp3.bak" also becomes "a". A name without the suffix makes substring throw; the exception
     * is caught for that name alone and the loop moves on.
     */
    public static void renameFiles(String folder, String suffix, ArrayList<String> fileNames) {
        File file = new File(downloadsDir + folder);
        if (file.isDirectory()) {
            Iterator<String> it = fileNames.iterator();
            while (it.hasNext()) {
                try {
                    // Uses the File's string form as the folder path, so each name must be
                    // relative to downloadsDir plus folder.
                    String path = file + "/" + it.next();
                    File source = new File(path);
                    File target = new File(path.substring(0, path.lastIndexOf(suffix)));
                    if (source.renameTo(target)) {
                        System.out.println("Rename successful");
                    } else {
                        System.out.println("Rename failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The index from ContentType.getIndex(2) chooses the source: 0 loads from /images into
     * wordImages, 1 from /packageImages into packageImages. Any other value keeps the base URL and
     * downloadsDir itself. The file is saved under the bare name, without ".jpg", and a download
     * starts only when that file is not already there.
     */
    public static void downloadWordImage(String name) {
        String url = G.siteUrl;
        String folder = downloadsDir;
        int imageType = ContentType.getIndex(2);
        if (imageType != 0) {
            if (imageType == 1) {
                url = url + "/packageImages/" + name + ".jpg";
                folder = folder + "/packageImages";
            }
        } else {
            url = url + "/images/" + name + ".jpg";
            folder = folder + "/wordImages";
        }
        File file = new File(folder);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        String path = folder + "/" + name;
        if (!fileExists(path)) {
            new ImageDownloadThread(url, path).start();
        }
    }

    /**
     * Returns at once when storage permission is missing, because checkStoragePermission has
     * already asked for it. Type 1 uses /images and wordImages, type 2 uses /packageImages and
     * packageImages, and higher types keep the base URL and downloadsDir.
     */
    public static void loadWordImage(Activity activity, String name, int type, ImageView imageView) {
        if (!checkStoragePermission(activity)) {
            return;
        }
        String url = G.siteUrl;
        String folder = downloadsDir;
        if (type != 0) {
            int ordinal = type - 1;
            if (ordinal != 0) {
                if (ordinal == 1) {
                    url = url + "/packageImages/" + name + ".jpg";
                    folder = folder + "/packageImages";
                }
            } else {
                url = url + "/images/" + name + ".jpg";
                folder = folder + "/wordImages";
            }
        } else {
            throw null;
        }
        File file = new File(folder);
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        String path = folder + "/" + name;
        if (!fileExists(path)) {
            new ImageLoadThread(activity, url, imageView, path).start();
        } else {
            // image already cached on disk, load it with Glide
            File imageFile = new File(path);
            Glide.with(G.context).load(imageFile).into(imageView);
        }
    }

    /**
     * Reads the font from currentActivity's assets and its colour resource on every call. Adds 30
     * px of extra line spacing with a 0.9 multiplier. Renders the HTML with HtmlImageGetter
     * resolving image tags against this TextView.
     */
    public static void applyHtmlText(final TextView textView, String html) {
        textView.setTypeface(Typeface.createFromAsset(currentActivity.getAssets(), "fonts/times_new_roman.ttf"));
        textView.setLineSpacing(30.0f, 0.9f);
        textView.setTextColor(currentActivity.getResources().getColor(com.mehdi.selnodex.leitner.EnglishResult.R.color.colorTextLight));
        textView.setText(Html.fromHtml(html, new HtmlImageGetter(textView), null));
    }

    /**
     * Moves the current category's book id to the end of the comma-separated RefReviewedBooks
     * list. For example, "3,5,8" with book "5" becomes "3,8,5". Nothing is stored when the
     * category has no book id.
     */
    public static void saveReviewedBook() {
        String bookId;
        // The lookup key is the normalised form of
        // LearnEnglishCategoriesActivity.currentCategoryId, matching how bookIdsByCategory is
        // keyed.
        String categoryKey = Book.normalizeId(LearnEnglishCategoriesActivity.currentCategoryId);
        if (BookCatalog.bookIdsByCategory.get(categoryKey) != null) {
            bookId = BookCatalog.bookIdsByCategory.get(categoryKey);
        } else {
            bookId = "";
        }
        if (bookId != null && !bookId.equals("")) {
            ArrayList bookIds = new ArrayList();
            if (!AppSettings.reviewedBooks.trim().equals("")) {
                String reviewed = AppSettings.reviewedBooks;
                if (reviewed != null && reviewed != "") {
                    bookIds = new ArrayList(Arrays.asList(AppSettings.reviewedBooks.split(",")));
                }
            }
            // Removing before adding keeps each id at most once and puts the most recently
            // reviewed book last.
            if (bookIds.contains(bookId)) {
                bookIds.remove(bookId);
            }
            bookIds.add(bookId);
            // Joins the ids with commas and no trailing separator; an empty list gives "".
            StringBuilder sb = new StringBuilder();
            Iterator it = bookIds.iterator();
            if (it.hasNext()) {
                while (true) {
                    sb.append(it.next());
                    if (!it.hasNext()) {
                        break;
                    }
                    sb.append(",");
                }
            }
            String joined = sb.toString();
            AppSettings.reviewedBooks = joined;
            prefsEditor.putString("RefReviewedBooks", joined);
            prefsEditor.commit();
        }
    }

    /**
     * Fades the view to alpha 0 over 100 ms. FadeOutListener receives the view, text and value
     * when the animation reports its events.
     */
    public static void fadeOutView(TextView textView, String text, int value) {
        textView.animate().setDuration(100).setListener(new FadeOutListener(textView, text, value)).alpha(0.0f);
    }

    /**
     * Only ever makes the resend row visible; passing false leaves its current visibility
     * unchanged.
     */
    public static void showHighScoreText(String text, boolean visible) {
        txtNewHighScore.setText(text);
        if (visible) {
            relativeResendScore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a new dialog on currentActivity each time. The title and message gravity are parsed
     * as an int from the left_right_dir string, so that resource must hold a decimal number. Any
     * exception here is swallowed, and the dialog may then not appear.
     */
    public static void showErrorDialog(String title, String message) {
        messageDialog = new androidx.appcompat.app.AlertDialog.Builder(currentActivity, com.mehdi.selnodex.leitner.EnglishResult.R.style.AlertDialogCustom).create();
        try {
            TextView textView = new TextView(G.context);
            textView.setText(title);
            textView.setPadding(50, 50, 50, 50);
            textView.setTextColor(currentActivity.getResources().getColor(com.mehdi.selnodex.leitner.EnglishResult.R.color.colorTextLight));
            textView.setGravity(Integer.parseInt(getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.left_right_dir)));
            textView.setTextSize(20.0f);
            messageDialog.setCustomTitle(textView);
            messageDialog.setMessage(message);
            messageDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.btn_accept), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            messageDialog.show();
            // The message TextView can be found only after show(), because AlertDialog creates its
            // views when it is first shown.
            TextView dialogMessage = (TextView) messageDialog.findViewById(android.R.id.message);
            dialogMessage.setGravity(Integer.parseInt(getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.left_right_dir)));
            dialogMessage.setTextSize(12.0f);
        } catch (Exception ignored) {
        }
    }

    /**
     * closing this dialog in any way finishes currentActivity; the high-scores button also
     * finishes it after starting HighScoresActivity. The high-scores row is hidden for
     * Book.untimedBookId.
     */
    public static void showTimesUpDialog(final String newHighScore) {
        // The window background is a transparent colour inset by 20 px, so the custom layout draws
        // its own shape, and the dim behind it is set to 0.3.
        final AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
        dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(currentActivity).inflate(com.mehdi.selnodex.leitner.EnglishResult.R.layout.dialog_times_up, (ViewGroup) null, false);
        dialog.setView(viewGroup);
        dialog.getWindow().setDimAmount(0.3f);
        ((ImageView) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.img_goToHighScores)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseActivity.currentActivity.startActivity(new Intent(G.context, HighScoresActivity.class));
                BaseActivity.currentActivity.finish();
            }
        });
        RelativeLayout relativeLayout = (RelativeLayout) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.relative_seeHighScores);
        if (selectedBookId == Book.untimedBookId) {
            relativeLayout.setVisibility(View.GONE);
        }
        ((LinearLayout) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_closeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        ((TextView) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.txt_newHighScore)).setText(newHighScore);
        dialog.show();
        // The dismiss listener is attached after show(), so every later dismissal, including the
        // one from the close button, finishes currentActivity.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialogInterface) {
                BaseActivity.currentActivity.finish();
            }
        });
    }

    public static void speakDelayed(String text) {
        // a new Handler bound to the calling thread's Looper replaces the previous one, so this
        // must run on a thread with a Looper. SpeakTask runs after 700 ms.
        delayHandler = new Handler();
        delayHandler.postDelayed(new SpeakTask(text), 700L);
    }

    /**
     * The server id follows from gameType: 1 sends 1, 2 sends 2 and 3 keeps the default 3, while 5
     * or more sends 0. The score, book id and task name go as string parameters.
     */
    public static void submitGameScore(String bookId, int gameType, int score) {
        if (gameType == 0) {
            throw null;
        }
        // maps the game type to the id sent to the server; the fourth type is not submitted
        int ordinal = gameType - 1;
        int gameId = 3;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    if (ordinal == 3) {
                        return;
                    }
                    gameId = 0;
                }
            } else {
                gameId = 2;
            }
        } else {
            gameId = 1;
        }
        HashMap params = new HashMap();
        params.put("game_id", "" + gameId);
        params.put("book_id", "" + bookId);
        params.put("score", "" + score);
        params.put("task", "submitGameScore");
        // A new high-score dialog is built only when no submission is in flight. Its views replace
        // the static relativeResendScore, txtNewHighScore and progressResendScore.
        if (!isScoreSubmitting) {
            AlertDialog dialog = new AlertDialog.Builder(currentActivity).create();
            dialog.getWindow().setBackgroundDrawable(new InsetDrawable(new ColorDrawable(Color.TRANSPARENT), 20));
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(currentActivity).inflate(com.mehdi.selnodex.leitner.EnglishResult.R.layout.dialog_new_high_score, (ViewGroup) null, false);
            dialog.setView(viewGroup);
            dialog.getWindow().setDimAmount(0.3f);
            ((ImageView) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.img_goToHighScores)).setOnClickListener(new HighScoresClickListener(dialog));
            ((ImageView) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.img_resendScore)).setOnClickListener(new ResendScoreClickListener());
            relativeResendScore = (RelativeLayout) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.relative_resendScore);
            txtNewHighScore = (TextView) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.txt_newHighScore);
            progressResendScore = (ProgressBar) viewGroup.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.progress_changeUserName);
            progressResendScore.setVisibility(View.VISIBLE);
            dialog.show();
            dialog.setOnDismissListener(new HighScoreDismissListener());
        }
        // On a repeated call this shows the spinner of the dialog built by the earlier call.
        progressResendScore.setVisibility(View.VISIBLE);
        // The pending book, score and flag are stored statically before the request is queued, so
        // they stay readable after this method returns.
        pendingBookId = bookId;
        pendingScore = score;
        isScoreSubmitting = true;
        addRequest(new PostRequest(submitScoreUrl, new PostResponseListener(params), new PostErrorListener(params), params));
    }

    /**
     * each call builds the queue through Volley.newRequestQueue, stopped once its request is
     * done, and gives the request connectTimeout (50000) through NoRetryPolicy.
     */
    public static void addRequest(StringRequest request) {
        // A new queue is built on every call with a HurlStack whose client comes from
        // HttpClientFactory for currentActivity. Requests therefore never share a queue.
        RequestQueue requestQueue = Volley.newRequestQueue(G.context, new HurlStack(null, HttpClientFactory.createHttpClient(currentActivity)));
        requestQueue.addRequestFinishedListener(finished -> requestQueue.stop());
        request.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        requestQueue.add(request);
    }

    /**
     * Asks only on API 23 and above and only when RECORD_AUDIO is not granted. It uses request
     * code 2, while the storage request uses 1.
     */
    public final void checkRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 2);
        }
    }

    /**
     * Returns "fa" only when the lower-cased display name of the configuration locale equals one
     * of the three listed strings exactly. Every other locale gives "en".
     */
    public final String getLanguageCode() {
        String lowerCase = getResources().getConfiguration().locale.getDisplayName().toLowerCase();
        return (lowerCase.equals("persian") || lowerCase.equals("فارسی") || lowerCase.equals("fa")) ? "fa" : "en";
    }

    /**
     * Called by networkReceiver. Subclasses overriding these hooks must call super to keep
     * isNetworkConnected up to date.
     */
    public void onNetworkConnected() {
        this.isNetworkConnected = true;
    }

    public void onNetworkDisconnected() {
        this.isNetworkConnected = false;
    }

    /**
     * packageImages are listed unchanged and stripped of ".jpg". For listening, each extension
     * gets its own pass with a fresh listing, so names renamed by earlier passes are seen. For
     * example, "song.mp3" becomes "song" in the ".mp3" pass, and later passes leave it alone
     * because renameFiles skips names lacking their suffix.
     */
    public void onDownloadFinished() {
        renameFiles("/packageImages", ".jpg", listFilesWithSuffix("/packageImages", ""));
        listFilesWithSuffix("/listening", "");
        renameFiles("/listening", ".mp3", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".MP3", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".mp4", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".MP4", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".mpeg4", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".MPEG4", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".mpeg", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".MPEG", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".mov", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".MOV", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".mkv", listFilesWithSuffix("/listening", ""));
        renameFiles("/listening", ".MKV", listFilesWithSuffix("/listening", ""));
    }

    /**
     * on API 33 and above the LocaleManager is told as well. The configuration then takes the
     * locale, is pushed and the language stored.
     */
    public final void setAppLocale(String language) {
        // The locale is stored in the static appLocale and applied to this page's resources right
        // away.
        appLocale = new Locale(language);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(language));
        }
        configuration.setLocale(appLocale);
        resources.updateConfiguration(configuration, displayMetrics);
        // Persisting the language lets onResume on other pages see it and restart them to match.
        AppSettings.language = language;
        prefsEditor.putString("RefApplicationLanguage", language);
        prefsEditor.commit();
    }

    /**
     * Wraps the base context with ViewPump so view inflation on every page passes through its
     * interceptors.
     */
    @Override
    public final void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Shown by checkSpeechRecognition when no speech recognizer is available. The title and
     * message use the same gravity and size rules as showErrorDialog. The negative button uses
     * CancelClickListener.
     */
    public void showGoogleAppDialog() {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, com.mehdi.selnodex.leitner.EnglishResult.R.style.AlertDialogCustom).create();
        String acceptText = getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.btn_accept);
        String cancelText = getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.btn_cancel);
        String titleText = getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.dialog_download_GoogleApp_app_title);
        String descriptionText = getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.dialog_download_GoogleApp_app_desc);
        TextView textView = new TextView(this);
        textView.setText(titleText);
        textView.setPadding(50, 50, 50, 50);
        textView.setTextColor(getResources().getColor(com.mehdi.selnodex.leitner.EnglishResult.R.color.colorTextLight));
        textView.setGravity(Integer.parseInt(getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.left_right_dir)));
        textView.setTextSize(20.0f);
        dialog.setCustomTitle(textView);
        dialog.setTitle(titleText);
        dialog.setMessage(descriptionText);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, acceptText, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialogInterface, final int which) {
                BaseActivity.this.getClass();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, new CancelClickListener());
        dialog.show();
        TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
        dialogMessage.setGravity(Integer.parseInt(getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.left_right_dir)));
        dialogMessage.setTextSize(12.0f);
    }

    /**
     * creates downloadsDir if missing before the task writes images.zip into it. Without
     * permission only a toast is shown. The task's URL is downloadUrl.
     */
    public final void downloadImagesZip() {
        if (checkStoragePermission(this)) {
            this.downloadDir = new File(downloadsDir);
            if (!this.downloadDir.isDirectory()) {
                this.downloadDir.mkdirs();
            }
            new DownloadImagesTask().execute(downloadUrl);
        } else {
            Toast.makeText(this, getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_grant_storage_permission), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * both entries are greyed and locked first, so a lower count locks them again. With 3 words
     * only the Leitner entry unlocks; 4 or more also unlocks the test entry and sets
     * isTestUnlocked.
     */
    public final void updateLeitnerCounts() {
        isLeitnerUnlocked = Boolean.FALSE;
        isTestUnlocked = Boolean.FALSE;
        this.gifTestActivity.setGrayScale(true);
        this.gifLeitner.setGrayScale(true);
        // Shows the number of words in WordQueries.allWords. Each where().count() call runs a new
        // count on the same results.
        this.txtLeitnerCount.setText("" + WordQueries.allWords.where().count());
        if (WordQueries.allWords.where().count() >= 4L) {
            this.gifTestActivity.setGrayScale(false);
            isTestUnlocked = Boolean.TRUE;
        }
        if (WordQueries.allWords.where().count() >= 1L) {
            this.gifLeitner.setGrayScale(false);
            isLeitnerUnlocked = Boolean.TRUE;
        }
        if (isWordDataChanged) {
            isWordDataChanged = false;
        }
    }

    /**
     * Returns the AssetManager of this activity's Resources. applyHtmlText loads its font through
     * it.
     */
    @Override
    public final AssetManager getAssets() {
        return getResources().getAssets();
    }

    @Override
    public void onBackPressed() {
        // With double-back on, the first press starts a three-second window and shows exitToast,
        // and a second press inside it finishes the page. Presses at 0 and 2500 ms exit. Presses
        // at 0 and 3500 ms show the toast again and start a new window.
        if (this.isDoubleBackEnabled) {
            long currentTimeMillis = System.currentTimeMillis();
            // a second press within three seconds closes the activity
            this.isExitPending = currentTimeMillis - this.lastBackPressTime < 3000;
            if (!this.isExitPending) {
                this.lastBackPressTime = currentTimeMillis;
                this.exitToast.show();
                this.isExitPending = true;
                return;
            }
            this.exitToast.cancel();
            finish();
            return;
        }
        // Without double-back the default back behaviour runs.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle bundle) {
        String exitMessage;
        super.onCreate(bundle);

        // The text-to-speech helper and the exit toast are rebuilt for every page created.
        textToSpeechInitializer = new TextToSpeechInitializer(this);
        exitMessage = getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_press_again_to_quit);
        this.exitToast = Toast.makeText(this, exitMessage, Toast.LENGTH_SHORT);
        // Media lives in the folder .leitnerDls inside the app's external files directory. Every
        // path helper in this class builds on this value, so it must be set before any download or
        // lookup.
        downloadsDir = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/.leitnerDls";

        // stores a crash report and restarts the app on the language screen
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(Thread thread, Throwable th) {
                BaseActivity baseActivity = BaseActivity.this;
                // The stack trace comes from the cause when there is one, while the message comes
                // from the top-level throwable.
                Throwable cause = th.getCause() != null ? th.getCause() : th;
                StackTraceElement[] stackTrace = cause.getStackTrace();
                String localizedMessage = th.getLocalizedMessage();
                StringBuilder sb = new StringBuilder();
                sb.append(localizedMessage);
                sb.append("\n");
                for (StackTraceElement stackTraceElement : stackTrace) {
                    sb.append(stackTraceElement);
                    sb.append("\n");
                }
                String causeText = sb.toString();
                StringWriter stringWriter = new StringWriter();
                th.printStackTrace(new PrintWriter(stringWriter));
                String brand = Build.BRAND;
                String device = Build.DEVICE;
                String model = Build.MODEL;
                String buildId = Build.ID;
                String product = Build.PRODUCT;
                String sdk = Build.VERSION.SDK;
                String release = Build.VERSION.RELEASE;
                String incremental = Build.VERSION.INCREMENTAL;
                SharedPreferences.Editor editor = BaseActivity.prefsEditor;
                // The report puts the cause text first, then device build fields, then firmware
                // fields. It is committed together with the RefAppCrashed flag.
                editor.putString("RefCrashReport", "************ CAUSE OF ERROR ************\n\n" + causeText + "\n************ DEVICE INFORMATION ***********\nBrand: " + brand + "\nDevice: " + device + "\nModel: " + model + "\nId: " + buildId + "\nProduct: " + product + "\n\n************ FIRMWARE ************\nSDK: " + sdk + "\nRelease: " + release + "\nIncremental: " + incremental + "\n");
                BaseActivity.prefsEditor.putBoolean("RefAppCrashed", true);
                BaseActivity.prefsEditor.commit();
                // ChoseLanguageActivity is started with NEW_TASK and CLEAR_TOP before the process
                // is killed, so the app restarts on that screen.
                Intent intent = new Intent(baseActivity.getApplicationContext(), ChoseLanguageActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                baseActivity.startActivity(intent);

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        });

        isActivityVisible = true;

        // The editor is created once per onCreate and shared statically. All commits in this class
        // go through it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        loginToken = prefs.getString("RefLoginToken", "");
        currentLanguage = getLanguageCode();
        // hasLeitnerWords is true when any Word has a leitnerLevel of 0 or more. setContentView
        // uses it to hide the backup entry, so it must be computed before the page calls
        // setContentView.
        Realm realm = Realm.getDefaultInstance();
        RealmQuery realmQuery = realm.where(Word.class);
        realmQuery.greaterThan("leitnerLevel", -1);
        hasLeitnerWords = realmQuery.count() > 0L;
        realm.close();
    }

    @Override
    public final Dialog onCreateDialog(int id) {
        if (id != 0) {
            return null;
        }
        this.downloadProgressDialog = new ProgressDialog(this);
        this.downloadProgressDialog.setMessage(getLocalizedString(this, com.mehdi.selnodex.leitner.EnglishResult.R.string.dialog_downloading_in_progress_desc));
        this.downloadProgressDialog.setIndeterminate(false);
        this.downloadProgressDialog.setMax(100);
        this.downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.downloadProgressDialog.setCancelable(true);
        if (showProgressDialog) {
            this.downloadProgressDialog.setProgress(0);
            this.downloadProgressDialog.show();
        }
        return this.downloadProgressDialog;
    }

    @Override
    public void onDestroy() {
        // The text-to-speech helper is static, so destroying any page stops speech that another
        // page started.
        super.onDestroy();
        if (delayHandler != null) {
            delayHandler.removeCallbacks(null);
        }
        if (textToSpeechInitializer != null) {
            textToSpeechInitializer.player.stop();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registerReceiver call at the end of onResume. The receiver is
        // unregistered before the superclass pause runs.
        unregisterReceiver(this.networkReceiver);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            downloadImagesZip();
        }
    }

    @Override
    public void onResume() {
        HashMap<String, String> learnedMap;
        super.onResume();
        // Every resume reloads AppSettings from the shared preferences, so changes made on another
        // page apply here.
        AppSettings.pronunciationLanguage = prefs.getString("RefPronunciationLanguage", "US");
        Float.parseFloat(prefs.getString("RefAppVersion", String.valueOf(1.06f)));
        AppSettings.autoPronounce = prefs.getBoolean("RefAutomaticPronunciation", true);
        // The speed is stored as a string. The default "0.7f" parses to 0.7 because
        // Float.parseFloat accepts a trailing f.
        AppSettings.pronunciationSpeed = Float.parseFloat(prefs.getString("RefPronunciationSpeed", "0.7f"));
        AppSettings.isPersianMeaningVisible = prefs.getBoolean("RefShowPersianMeaning", true);
        AppSettings.isEnglishMeaningVisible = prefs.getBoolean("RefShowEnglishMeaning", true);
        AppSettings.isShowImageVisible = prefs.getBoolean("RefShowImage", true);
        AppSettings.isShowExamplesVisible = prefs.getBoolean("RefShowExample", true);
        // The font size is stored as a string, so any non-integer value makes parseInt throw.
        AppSettings.fontSize = Integer.parseInt(prefs.getString("RefApplicationFontSize", "10"));
        AppSettings.fontHasChanged = prefs.getBoolean("RefApplicationFontHasChanged", false);
        prefs.getBoolean("RefAgreedToLicence", false);
        AppSettings.goToLeitner = prefs.getBoolean("RefGoToLeitner", false);
        AppSettings.mixAndMatchPillsCount = prefs.getInt("RefMixAndMatchPillsCount", 8);
        AppSettings.reviewModeIndex = prefs.getInt("RefUseChoicesAsLeitnerChoice", 0);
        // RefUseChoicesAsLeitnerChoice must be a valid index into AppSettings.reviewModes, or
        // this throws.
        AppSettings.reviewMode = AppSettings.reviewModes.get(AppSettings.reviewModeIndex);
        AppSettings.wordLastUpdateDate = prefs.getString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        AppSettings.newContentUpdateDate = prefs.getString("RefNewlyPublishedBookCategoriesUpdateDate", "2024-02-29 15:53:27");
        AppSettings.language = prefs.getString("RefApplicationLanguage", "en");
        try {
            // When the key was never saved, or its value is not a JSON array of string-valued
            // objects, parsing throws. The catch then sets learnedMap to null, which is replaced
            // by an empty map just below.
            String learnedJson = prefs.getString("RefLearnEnglishCategoryIdIsLearnedMap", null);
            learnedMap = new HashMap<>();
            JSONArray jsonArray = new JSONArray(learnedJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    learnedMap.put(key, (String) jsonObject.get(key));
                }
            }
        } catch (Exception e) {
            learnedMap = null;
            e.printStackTrace();
        }
        AppSettings.categoryProgress = learnedMap;
        AppSettings.shebaNumber = prefs.getString("RefUserShebaNumber", "");
        AppSettings.shebaOwnerName = prefs.getString("RefShebaOwnerName", "");
        AppSettings.lastBackupTime = prefs.getLong("RefLastBackUpDataDate", 0L);
        if (AppSettings.categoryProgress == null) {
            AppSettings.categoryProgress = new HashMap<>();
        }
        AppSettings.reviewedBooks = prefs.getString("RefReviewedBooks", "");
        // From here on, static helpers such as showErrorDialog and logout act on this page.
        currentActivity = this;
        if (AppSettings.fontHasChanged) {
            float offset = 0.6f;
            // The setting becomes a scale rounded to one decimal: fontSize 10 gives (1.0 + 0.6) *
            // 10 = 16, which rounds to 1.6. fontSize 5 gives 11, which becomes 1.1.
            float fontScale = Math.round(((AppSettings.fontSize / 10.0f) + offset) * 10.0f) / 10.0f;
            applyFontScale(getResources().getConfiguration(), fontScale);
        }
        // 8 is the value of View.GONE. The buy entry is hidden when no packages are available.
        if (PackageItem.availablePackages.size() == 0) {
            this.linearBuyPackages.setVisibility(8);
        }
        // The language and splash pages are skipped. On any other page, a stored language that
        // differs from currentLanguage applies the new locale, restarts the same intent without
        // animation, and finishes this instance.
        if (!(this instanceof ChoseLanguageActivity) && !(this instanceof SplashScreenActivity)) {
            String language = AppSettings.language;
            if (!language.equals(currentLanguage)) {
                appLocale = new Locale(language);
                Resources resources = getResources();
                DisplayMetrics displayMetrics = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(language));
                }
                configuration.setLocale(appLocale);
                resources.updateConfiguration(configuration, displayMetrics);
                Intent intent = getIntent();
                overridePendingTransition(0, 0);
                startActivity(intent);
                overridePendingTransition(0, 0);
                prefsEditor.putString("RefApplicationLanguage", language);
                prefsEditor.commit();
                AppSettings.language = language;
                currentLanguage = language;
                finish();
            }
        }
        // Registered on every resume, so onPause's unregister always has a matching registration.
        registerReceiver(this.networkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public final void checkSpeechRecognition() {
        // Records the result in isSpeechAvailable. When recognition is unavailable it also shows
        // the dialog from showGoogleAppDialog.
        if (!SpeechRecognizer.isRecognitionAvailable(this)) {
            isSpeechAvailable = false;
            showGoogleAppDialog();
        } else {
            isSpeechAvailable = true;
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Closing the drawers on stop means the page shows them closed when it returns.
        this.drawerLayout.closeDrawers();
        if (textToSpeechInitializer != null) {
            textToSpeechInitializer.player.stop();
        }
    }

    @Override
    public final void setContentView(int layoutResId) {
        // The page layout is not set directly. The shared frame is inflated first, and its views,
        // listeners and static fields are set up before the page's layout is placed inside it.
        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) getLayoutInflater().inflate(com.mehdi.selnodex.leitner.EnglishResult.R.layout.activity_base, (ViewGroup) null);
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage("Please Wait ...");
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.activityContent = (FrameLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.activity_content);
        // A fresh message dialog is built for each page frame, replacing the static one.
        messageDialog = new androidx.appcompat.app.AlertDialog.Builder(this, com.mehdi.selnodex.leitner.EnglishResult.R.style.AlertDialogCustom).create();
        this.linearMenu = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_menu);
        this.drawerLayout = (DrawerLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.drawerLayout);
        this.linearToolbar = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_toolbar);
        this.linearBottomNavigation = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_bottom_navigation);
        // the header parts the book shelf shows and hides
        this.headerOptionsView = this.linearBottomNavigation;

        this.linearMenu.setOnClickListener(new MenuClickListener(this, this));

        this.searchWordInput = (AutoCompleteTextView) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.autoComplete_searchWord);
        this.wordAdapter = new WordSearchAdapter(this);
        this.searchWordInput.setAdapter(this.wordAdapter);
        this.searchWordInput.setOnItemClickListener(new SearchItemClickListener(this));

        ((LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_goToSettings)).setOnClickListener(new SettingsClickListener(this));

        this.linearOtherProducts = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_goToOtherProducts);
        // The other-products entry is set to GONE right away, so the check below never makes it
        // visible.
        this.linearOtherProducts.setVisibility(View.GONE);
        this.linearOtherProducts.setOnClickListener(new OtherProductsClickListener(this));
        if (isPremium || AppRouter.ourProducts.size() == 0) {
            this.linearOtherProducts.setVisibility(8);
        }

        this.linearCloseButton = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_closeButton);
        this.linearCloseButton.setOnClickListener(new CloseMenuClickListener(this));

        this.linearStatistics = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_goToStatistics);
        this.linearStatistics.setOnClickListener(new StatisticsClickListener(this));

        this.linearBuyPackages = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_buyPackages);
        this.headerPurchaseView = this.linearBuyPackages;
        this.linearBuyPackages.setOnClickListener(new BuyPackagesClickListener(this));

        // these static views are replaced by each new page's frame, so GetBackupErrorListener and
        // handleBackupResponse always act on the latest page built.
        progressBackup = (ProgressBar) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.progress_backupLeitner);
        linearBackUp = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_backUpLeitner);
        linearBackUp.setOnClickListener(new BackupClickListener(this));
        // Uses the hasLeitnerWords value from onCreate, so words added later show the backup entry
        // only when a page builds its frame again.
        if (!hasLeitnerWords) {
            linearBackUp.setVisibility(View.GONE);
        }

        progressGetBackup = (ProgressBar) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.progress_getLeitnerBackup);
        linearGetBackUp = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_getLeitnerBackUp);
        linearGetBackUp.setOnClickListener(new GetBackupClickListener(this));

        progressLogOut = (ProgressBar) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.progress_logOut);
        linearLogout = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_logout);
        linearLogout.setOnClickListener(new LogoutClickListener(this));

        ((LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_resetTour)).setOnClickListener(new ResetTourClickListener(this, this));

        ((LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_contactUs)).setOnClickListener(new ContactUsClickListener(this));

        this.linearShareApp = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_shareApp);
        // The share entry is hidden for premium users and when AppRouter lists no products.
        if (isPremium || AppRouter.ourProducts.size() == 0) {
            this.linearShareApp.setVisibility(8);
        }
        this.linearShareApp.setOnClickListener(new ShareAppClickListener());

        this.linearUpdateApp = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_updateApp);
        if (!hasAppUpdate) {
            this.linearUpdateApp.setVisibility(View.GONE);
        }
        this.linearUpdateApp.setOnClickListener(new UpdateAppClickListener(this));

        this.linearProfile = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_profile);
        // The profile entry is hidden only when a session exists with loginState 0. With no
        // session it stays visible.
        if (AppRouter.getSession() != null && AppRouter.getSession().loginState == 0) {
            this.linearProfile.setVisibility(View.GONE);
        }
        this.linearProfile.setOnClickListener(new ProfileClickListener(this));

        TextView txtDownloadWordImages = (TextView) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.txt_downloadWordImages);
        LinearLayout linearDownloadWordImages = (LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_downloadWordImages);
        this.txtLeitnerCount = (TextView) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.txt_leitnerCount);
        this.gifTestActivity = (GlideGifView) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.gif_goToTestActivity);
        this.gifLeitner = (GlideGifView) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.gif_leitnerGoToLeitner);

        ((LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_goToGamesActivity)).setOnClickListener(new GamesClickListener(this));

        ((LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_goToLeitner)).setOnClickListener(new LeitnerBooksClickListener(this));

        ((LinearLayout) coordinatorLayout.findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.linear_goToTestActivity)).setOnClickListener(new ChoseTestClickListener(this));

        // The hook runs after the frame views are wired but before the page layout is inflated, so
        // it can use only the frame's views.
        onSetupHook();

        // Attaching the page layout inside activity_content puts the page's views under the shared
        // toolbar and navigation.
        getLayoutInflater().inflate(layoutResId, this.activityContent, true);
        super.setContentView(coordinatorLayout);
    }

    /**
     * Queues a JsonBackupRequest to url through addRequest. The name argument is not read. On
     * failure, GetBackupErrorListener hides the restore spinner and re-enables the menu entries.
     */
    public void sendRequest(String name, String url) {
        addRequest(new JsonBackupRequest(url, new GetBackupResponseListener(this), new GetBackupErrorListener(this)));
    }

    /**
     * Changes the given configuration in place. scaledDensity becomes fontScale times density, so
     * with density 2.0 and a scale of 1.6, sp units use 3.2 pixels.
     */
    public final void applyFontScale(Configuration configuration, float fontScale) {
        configuration.fontScale = fontScale;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        ((WindowManager) getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        displayMetrics.scaledDensity = configuration.fontScale * displayMetrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, displayMetrics);
    }

    /**
     * each Leitner word is sent as strings under keys "a" id, "b" level, "c" review date and "d"
     * added date. The raw learned-categories JSON goes along with it ("" if never saved). The
     * request goes to backupUrl, whose value ends in /backupUserWords.
     */
    public final void backupUserWords() {
        HashMap params = new HashMap();
        JSONArray wordArray = new JSONArray();
        Realm realm = Realm.getDefaultInstance();
        RealmQuery query = realm.where(Word.class);
        query.greaterThan("leitnerLevel", -1);
        RealmResults results = query.findAll();
        realm.close();
        try {
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                Word word = (Word) iterator.next();
                JSONObject wordObject = new JSONObject();
                wordObject.put("a", "" + word.getId());
                wordObject.put("b", "" + word.getLevel());
                wordObject.put("c", "" + word.nextReviewTime);
                wordObject.put("d", "" + word.getAddedDate());
                wordArray.put(wordObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("realmWordList", wordArray.toString());
        params.put("learnEnglishCategorySave", prefs.getString("RefLearnEnglishCategoryIdIsLearnedMap", ""));
        params.put("task", "backupUserWords");
        addRequest(new PostRequest(this.backupUrl, new PostResponseListener(params), new PostErrorListener(params), params));
    }

    /**
     * Does nothing when the language already matches AppSettings.language. The restart uses a new
     * intent for the same class, so extras from the current intent are not carried over, unlike
     * the restart in onResume.
     */
    public final void changeLanguage(String language) {
        if (!language.equals(AppSettings.language)) {
            appLocale = new Locale(language);
            Resources resources = getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSystemService(LocaleManager.class).setApplicationLocales(LocaleList.forLanguageTags(language));
            }
            configuration.setLocale(appLocale);
            resources.updateConfiguration(configuration, displayMetrics);
            Intent intent = new Intent(this, getClass());
            overridePendingTransition(0, 0);
            startActivity(intent);
            overridePendingTransition(0, 0);
            AppSettings.language = language;
            prefsEditor.putString("RefApplicationLanguage", language);
            prefsEditor.commit();
            finish();
        }
    }

    /**
     * Empty by default. setContentView calls it after the shared frame is wired and before the
     * page layout is inflated.
     */
    public void onSetupHook() {
    }

    public final class WordPopupBridge {

        @JavascriptInterface
        public void showWordPopUp(String text) {
            // The selection is lower-cased, then digits and the marks :;.?! are removed, so
            // "Walked2!" becomes "walked". Apostrophes are kept for the "'s" and "'t" endings.
            String lowerCase = text.toLowerCase();
            WordQueries.currentWordId = 0;
            String withoutDigits = lowerCase.replaceAll("\\d", "");
            String cleaned = withoutDigits.replaceAll("[:;.?!]", "");
            // A Realm instance is opened for this call and closed in the finally block, whatever
            // path the lookup takes.
            Realm realm = Realm.getDefaultInstance();
            try {
                RealmQuery query = realm.where(Word.class);
                // The match is case-sensitive against the lower-cased text, so only words stored
                // in lower case can match.
                query.equalTo("word", cleaned, Case.SENSITIVE);
                Word word = (Word) query.findFirst();
                if (word != null) {
                    WordQueries.currentWordId = word.getId();
                } else if (!cleaned.endsWith("ies")) {
                    // try again without a common English suffix
                    int index = 0;
                    // the first suffix in array order that ends the word and whose stem exists
                    // wins. "walked" tries "ed" and finds "walk". "boxes" tries "s" first, looking
                    // up "boxe", before "es" gives "box".
                    while (true) {
                        String[] suffixes = BaseActivity.englishSuffixes;
                        if (index >= suffixes.length) {
                            break;
                        }
                        // "dog's" first matches the ending "s" and looks up "dog'", then matches
                        // "'s" and finds "dog".
                        if (cleaned.endsWith(suffixes[index])) {
                            String stem = cleaned.substring(0, cleaned.length() - BaseActivity.englishSuffixes[index].length());
                            RealmQuery stemQuery = realm.where(Word.class);
                            stemQuery.equalTo("word", stem, Case.SENSITIVE);
                            Word stemWord = (Word) stemQuery.findFirst();
                            if (stemWord != null) {
                                WordQueries.currentWordId = stemWord.getId();
                                break;
                            }
                        }
                        index++;
                    }
                } else {
                    // Words ending in "ies" are tried only as the "y" singular, so "cities" looks
                    // up "city". When that word is missing, getId on the null result throws and
                    // the catch shows the no-match toast.
                    String stem = cleaned.substring(0, cleaned.length() - 3);
                    RealmQuery singularQuery = realm.where(Word.class);
                    singularQuery.equalTo("word", stem + "y", Case.SENSITIVE);
                    Word singularWord = (Word) singularQuery.findFirst();
                    WordQueries.currentWordId = singularWord.getId();
                }
                // The id was reset to 0 at the start, so only an id above 0 counts as a match.
                if (WordQueries.currentWordId > 0) {
                    new WordCardBottomSheet().show(getSupportFragmentManager(), "addToCartBottomSheet");
                } else {
                    Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ignored) {
                Toast.makeText(G.context, BaseActivity.getLocalizedString(G.context, com.mehdi.selnodex.leitner.EnglishResult.R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                realm.close();
            }
        }
    }
}

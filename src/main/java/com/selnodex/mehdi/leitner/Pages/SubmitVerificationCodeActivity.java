/*
 * Runs the verification-code step of signing in and turns the server's login reply into in-memory
 * app state. onCreate prepares preferences, opens Realm and starts a three-minute countdown. The
 * code is either typed and sent through onContinueClicked or read out of an incoming SMS by
 * smsReceiver, and both paths end in submitCode, which picks the URL from operation and queues a
 * VerificationRequest. handleLoginResponse stores user fields, runs seven parser tasks on separate
 * threads over the same JSONObject, waits for all of them, then starts PostLoginTask, saves the
 * token and opens the main screen. The first six tasks write their static fields only after all
 * their JSON reads succeed, so a malformed section leaves the earlier values in place.
 */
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

import data.Book;
import data.BookCatalog;
import data.CategoryProgress;
import data.Question;
import data.Choice;
import data.RemoteSettings;
import data.Word;
import data.WordQueries;
import model.AudioFiles;
import models.AppRouter;
import models.PackageItem;

import com.selnodex.mehdi.leitner.G;

import app.playback.VerificationErrorListener;
import app.playback.VerificationRequest;
import app.playback.VerificationSuccessListener;

import settings.AppSettings;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitVerificationCodeActivity extends BaseActivity {

    /**
     * submitCode sends the same parameter set to either URL; only operation decides which one is
     * used.
     */
    public String loginUrl, resetUrl;

    public String mobileNumber;

    /**
     * Holds the parser threads so handleLoginResponse can join every one before PostLoginTask
     * reads Book.bookList.
     */
    public ArrayList threads;

    /**
     * Read from the intent. Only "changeMobile" and "login" lead to a request; any other value
     * makes submitCode send nothing.
     */
    public String operation;
    /**
     * Filled either from the text box in onContinueClicked or from the digits of an incoming SMS.
     * submitCode reads this field, not the box.
     */
    public String verificationCode;
    public EditText codeInput;
    public TextView counterText;

    public static final int unusedCode = 0;

    /**
     * Opened in onCreate. handleLoginResponse uses it both to save the user's words and to query
     * Word rows for WordQueries.allWords.
     */
    public Realm realm;

    public SubmitVerificationCodeActivity() {
        loginUrl = G.baseUrl + "/submitVerificationCodeLogin";
        resetUrl = G.baseUrl + "/submitVerificationCodeResetMacAddressAndLogin";
        threads = new ArrayList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_verification_code);

        resetCaches();

        // Writes a fixed word update date before login. handleLoginResponse later overwrites the
        // same key with the server's wordsLastUpdateDate.
        prefsEditor.putString("RefWordLastUpdateDate", "2024-02-29 15:53:27");
        prefsEditor.commit();

        realm = Realm.getDefaultInstance();

        operation = getIntent().getStringExtra("operation");

        linearToolbar.setVisibility(View.GONE);

        // With no stored RefMobileNumber this is empty, and submitCode then sends just "@"
        // followed by the package name.
        mobileNumber = prefs.getString("RefMobileNumber", "");

        codeInput = findViewById(R.id.edt_verificationCode);

        counterText = findViewById(R.id.txt_counter);

        // Counts down 180000 ms in 1000 ms ticks and shows the whole seconds left; for example,
        // 179400 ms displays 179. At zero the screen closes, so the code must be entered within
        // three minutes.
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
        // The server receives the number joined to the package name: number N and package P become
        // "N@P".
        params.put("mobile_number", mobileNumber + "@" + G.packageName);
        params.put("code", verificationCode);
        params.put("task", "submitVerificationCode");
        params.put("app_package_name", G.packageName);

        // Both branches add the same four fields and differ only in the URL. app_package_name is
        // put again with the value it already holds.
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
        try {
            // A failure to show the progress dialog is ignored, so the request is still sent.
            progressDialog.show();
        } catch (Exception e) {
        }

        // The same params map goes to the success listener and to the request, so the listener
        // gets the very map that was sent.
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

        // Each error is added as a newline-prefixed line of one dialog message. Only an empty code
        // is checked, so any other text is sent as typed.
        if (verificationCode.equals("")) {
            errors += "\n" + BaseActivity.getLocalizedString(G.context,
                    R.string.error_enter_verification_code);
        }

        if (!errors.equals("")) {
            final String errorTitle = getLocalizedString(G.context,
                    R.string.error_resolve_these_errors);

            BaseActivity.showErrorDialog(errorTitle, errors);
        } else {
            submitCode();
        }
    }

    /**
     * Steps run in order: user fields and preferences, the seven parser threads, the join,
     * PostLoginTask, the token and dates, then navigation. A JSONException in any read on this
     * thread ends the method early, so the main screen is not opened.
     */
    public final void handleLoginResponse(final JSONObject response) {
        try {
            // The backup time is stored before any parsing, so it is kept even if a later read
            // fails.
            AppSettings.lastBackupTime = System.currentTimeMillis();
            prefsEditor.putLong("RefLastBackUpDataDate", AppSettings.lastBackupTime);
            prefsEditor.commit();

            ArrayList userWords = WordQueries.parseUserWords(response.getJSONArray("userWords"));
            WordQueries.saveUserWords(realm, userWords);

            // Any non-zero AIIPM marks the user premium. canUseLeitner gives true only when its
            // text is "true" in any letter case; anything else gives false.
            int aiipm = response.getInt("AIIPM");
            isPremium = (aiipm != 0);
            isBackupRunning = Boolean.parseBoolean(response.getString("canUseLeitner"));
            pendingUserName = response.getString("user_name");
            currentGameId = response.getInt("user_id");
            userTokens = response.getInt("user_tokens");

            // Ids are appended to gameExcludedBookIds, which StatisticBooksActivity uses to hide
            // books when selectedGame is not 4.
            JSONArray toRemoveBookIDs = response.getJSONArray("to_remove_book_ids_from_games");

            for (int i = 0; i < toRemoveBookIDs.length(); i++) {
                // Ids are turned into strings because gameExcludedBookIds is read as a list of String ids
                // when books are filtered.
                String sNumber = toRemoveBookIDs.get(i) + "";
                gameExcludedBookIds.add(sNumber);
            }

            JSONObject appSettings = response.getJSONObject("appSettings");
            appState = RemoteSettings.fromJson(appSettings);

            // The seven tasks read one shared JSONObject, and each writes a different set of
            // static fields. That is why they can run side by side and finish in any order.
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
                // PostLoginTask walks Book.bookList, which FirstLoginResponseTask sets, so every
                // thread must be joined first. An interrupt is only printed, and the method
                // carries on.
                for (Object thread : threads) {
                    ((Thread) thread).join();
                }
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }

            // This thread is not joined, so BookCatalog.downloadedBooks is filled while the main
            // screen starts.
            Thread t8 = new Thread(new PostLoginTask());
            t8.start();

            loginToken = response.getString("token");
            AppSettings.wordLastUpdateDate = response.getString("wordsLastUpdateDate");

            // The server date replaces the fixed value written in onCreate and is stored under
            // both update-date keys.
            prefsEditor.putString("RefWordLastUpdateDate", response.getString("wordsLastUpdateDate"));
            prefsEditor.putString("RefNewlyPublishedBookCategoriesUpdateDate", response.getString("wordsLastUpdateDate"));
            codeInput.computeScroll();
            prefsEditor.putString("RefLoginToken", loginToken);
            prefsEditor.commit();

            WordQueries.processLoginResponse(response);

            // Both bounds are strict, so allWords holds levels 0 to 7 only; words at level -1 and
            // level 8 are left out.
            RealmQuery<Word> query = realm.where(Word.class);
            query.greaterThan("leitnerLevel", -1);
            query.lessThan("leitnerLevel", 8);
            WordQueries.allWords = query.findAll();

            Intent mainIntent = AppRouter.getInstance().createMainIntent();
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the flag set by addFlags on the line above, leaving CLEAR_TOP and
            // CLEAR_TASK together. finish() then removes this screen.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(mainIntent);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the bodies of all PDUs in one SMS and keeps only the digits, so "Your code is 48-21"
     * gives "4821". If there is at least one digit, it fills the box, hides the keyboard and
     * submits at once, without the empty-code check of onContinueClicked.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Bundle bundle = intent.getExtras();

                SmsMessage[] messages = null;

                String body = "";
                if (bundle != null) {
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    messages = new SmsMessage[pdus.length];

                    for (int index = 0; index < messages.length; index++) {
                        messages[index] = SmsMessage.createFromPdu((byte[]) pdus[index]);
                        body += messages[index].getMessageBody().toString();
                    }

                    verificationCode = body.replaceAll("[^0-9]", "");

                    if (!verificationCode.equals("")) {
                        codeInput.setText(verificationCode);
                        hideKeyboard(SubmitVerificationCodeActivity.this);
                        submitCode();
                    }
                }
            }
        }
    };
    /** The catalogue tree: every book and category, linked to its children. */
    public static final class FirstLoginResponseTask implements Runnable {
        public final JSONObject response;

        public FirstLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * Works in two passes. The first creates every Book and indexes it by id; the second links
         * each book under its parent, so a child may come before its parent in the array.
         * ROOT_BOOK gets a new children list on each run, so a repeated login does not add books
         * to the root twice.
         */
        @Override
        public void run() {
            try {
                JSONArray books = response.getJSONArray("books");
                HashMap<String, Book> byId = new HashMap<>();
                ArrayList<Book> list = new ArrayList<>();
                for (int i = 0; i < books.length(); i++) {
                    JSONObject item = books.getJSONObject(i);
                    Book book = new Book(item.getString("id"), item.optInt("order"), item.getString("parentId"),
                            item.optInt("listType"), item.optString("title"), item.optString("description"),
                            item.optInt("category"), item.optString("imageFile"), item.getInt("bookId"),
                            item.optInt("shelfId"), item.optInt("minLevel"), item.optInt("maxLevel"));
                    book.hasMeanings = item.optInt("hasMeanings");
                    book.hasSentences = item.optInt("hasSentences");
                    byId.put(book.id, book);
                    list.add(book);
                }
                Book.ROOT_BOOK.children = new ArrayList<>();
                for (Book book : list) {
                    // A parentId of "0" hangs the book on ROOT_BOOK; any other id is looked up
                    // among the parsed books. A book whose parent is not in the array stays out of
                    // the tree but is still in booksById and bookList.
                    Book parent = book.parentId.equals("0") ? Book.ROOT_BOOK : byId.get(book.parentId);
                    if (parent != null) {
                        parent.children.add(book);
                    }
                }
                Book.booksById = byId;
                Book.bookList = list;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The user's books, the top book of every node and the word ids under every node. */
    public static final class SecondLoginResponseTask implements Runnable {
        public final JSONObject response;

        public SecondLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * free defaults to 1, so a book without that key counts as one of the user's books; only
         * an explicit value other than 1 leaves it out.
         */
        @Override
        public void run() {
            try {
                JSONArray books = response.getJSONArray("books");
                HashMap<String, String> parents = new HashMap<>();
                HashSet<String> userBooks = new HashSet<>();
                for (int i = 0; i < books.length(); i++) {
                    JSONObject item = books.getJSONObject(i);
                    parents.put(item.getString("id"), item.getString("parentId"));
                    if (item.optInt("free", 1) == 1) {
                        userBooks.add(item.getString("id"));
                    }
                }
                HashMap<String, String> topBooks = new HashMap<>();
                // Climbs while the current node's parent is itself a listed book, so the highest
                // listed ancestor becomes the top book. For chain 30→20→10 where 10's parent is
                // "0", all three get top 10. A book whose parent is not listed is its own top.
                for (String id : parents.keySet()) {
                    String top = id;
                    while (parents.containsKey(parents.get(top))) {
                        top = parents.get(top);
                    }
                    topBooks.put(id, top);
                }
                Map<String, Collection> wordIds = new HashMap<>();
                JSONArray words = response.getJSONArray("words");
                for (int i = 0; i < words.length(); i++) {
                    JSONObject word = words.getJSONObject(i);
                    // the word counts for its category and every node above it
                    for (String node = Book.normalizeId(word.getString("categoryId")); node != null; node = parents.get(node)) {
                        // The walk stops when parents has no entry for the node. If 10's parent is
                        // "0", a word in 30 is added under 30, 20, 10 and also "0". A categoryId
                        // that is not a listed book gets the word only under itself.
                        if (!wordIds.containsKey(node)) {
                            wordIds.put(node, new ArrayList<String>());
                        }
                        // Ids are stored as strings; StatisticsActivity parses them back to int.
                        wordIds.get(node).add(String.valueOf(word.getInt("id")));
                    }
                }
                // bookIdsByCategory maps every listed book id, not only categories, to its top
                // book.
                BookCatalog.bookIdsByCategory = topBooks;
                BookCatalog.bookWordIds = wordIds;
                BookCatalog.bookSet = userBooks;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The listening and reading texts of the lessons, by category. */
    public static final class ThirdLoginResponseTask implements Runnable {
        public final JSONObject response;

        public ThirdLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * Each audio entry keeps its optional questions and choices. A missing array leaves that
         * list empty, a choice without index takes its position in the array, and a missing
         * persianFile becomes the text "null".
         */
        @Override
        public void run() {
            try {
                JSONArray items = response.getJSONArray("audioFiles");
                Map<String, List<AudioFiles>> byCategory = new HashMap<>();
                ArrayList<AudioFiles> all = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    AudioFiles audio = new AudioFiles();
                    audio.wordId = item.optInt("wordId");
                    audio.fileName = item.optString("fileName");
                    audio.text = item.optString("text");
                    audio.persianFile = item.optString("persianFile", "null");
                    audio.hasPersian = item.optBoolean("hasPersian");
                    audio.contentType = item.optInt("contentType");
                    JSONArray questions = item.optJSONArray("questions");
                    for (int q = 0; questions != null && q < questions.length(); q++) {
                        JSONObject questionJson = questions.getJSONObject(q);
                        Question question = new Question();
                        question.id = questionJson.optInt("id");
                        question.text = questionJson.optString("text");
                        JSONArray choices = questionJson.optJSONArray("choices");
                        for (int c = 0; choices != null && c < choices.length(); c++) {
                            Choice choice = new Choice();
                            choice.text = choices.getJSONObject(c).optString("text");
                            choice.index = choices.getJSONObject(c).optInt("index", c);
                            choice.correct = choices.getJSONObject(c).optBoolean("correct");
                            question.choices.add(choice);
                        }
                        audio.subItems.add(question);
                    }
                    // categoryId is required. One entry without it aborts the whole parse, and
                    // AudioFiles keeps its previous maps.
                    String categoryId = item.getString("categoryId");
                    if (!byCategory.containsKey(categoryId)) {
                        byCategory.put(categoryId, new ArrayList<AudioFiles>());
                    }
                    byCategory.get(categoryId).add(audio);
                    all.add(audio);
                }
                AudioFiles.byCategory = byCategory;
                AudioFiles.audioList = all;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The packages on sale. */
    public static final class FourthLoginResponseTask implements Runnable {
        public final JSONObject response;

        public FourthLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * Only id is required. Entries are indexed by id and by key; with a repeated id or key the
         * later entry wins, and all entries without a key share the empty-string key.
         */
        @Override
        public void run() {
            try {
                JSONArray items = response.getJSONArray("packages");
                HashMap<Integer, PackageItem> byId = new HashMap<>();
                HashMap<String, PackageItem> byKey = new HashMap<>();
                HashSet<PackageItem> all = new HashSet<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    PackageItem packageItem = new PackageItem();
                    packageItem.id = item.getInt("id");
                    packageItem.key = item.optString("key");
                    packageItem.title = item.optString("title");
                    packageItem.description = item.optString("description");
                    packageItem.imageFile = item.optString("imageFile");
                    packageItem.price = item.optInt("price");
                    packageItem.level = item.optInt("level");
                    packageItem.parentId = item.optInt("parentId");
                    packageItem.type = item.optInt("type");
                    byId.put(packageItem.id, packageItem);
                    byKey.put(packageItem.key, packageItem);
                    all.add(packageItem);
                }
                PackageItem.packagesById = byId;
                PackageItem.packagesByKey = byKey;
                PackageItem.availablePackages = all;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The question items of the learn-English lessons, by category. */
    public static final class FifthLoginResponseTask implements Runnable {
        public final JSONObject response;

        public FifthLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * Each lesson becomes one CategoryProgress keyed by categoryId, with items built by
         * progressItem in array order. A repeated categoryId keeps the last lesson. items is
         * required, while files is optional.
         */
        @Override
        public void run() {
            try {
                JSONArray lessons = response.getJSONArray("lessons");
                HashMap<String, CategoryProgress> byCategory = new HashMap<>();
                for (int i = 0; i < lessons.length(); i++) {
                    JSONObject lesson = lessons.getJSONObject(i);
                    ArrayList<CategoryProgress.ProgressItem> items = new ArrayList<>();
                    JSONArray itemsJson = lesson.getJSONArray("items");
                    for (int j = 0; j < itemsJson.length(); j++) {
                        items.add(progressItem(itemsJson.getJSONObject(j)));
                    }
                    ArrayList<String> files = new ArrayList<>();
                    JSONArray filesJson = lesson.optJSONArray("files");
                    for (int j = 0; filesJson != null && j < filesJson.length(); j++) {
                        files.add(filesJson.getString(j));
                    }
                    String categoryId = lesson.getString("categoryId");
                    byCategory.put(categoryId, new CategoryProgress(categoryId, items, lesson.optString("title"), files));
                }
                CategoryProgress.byCategory = byCategory;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds one lesson item. contentType is required and every sub-question is optional.
         * Inside choiceQuestion, options and each option's text are required, so one malformed
         * option fails the whole lessons parse.
         */
        static CategoryProgress.ProgressItem progressItem(JSONObject json) throws JSONException {
            CategoryProgress.ProgressItem item = new CategoryProgress.ProgressItem(json.getInt("contentType"),
                    json.optString("audioFile"), json.optBoolean("skipAudio"), json.optString("videoFile"), json.optBoolean("hasVideo"));
            item.text = json.optString("text");
            item.autoPlay = json.optBoolean("autoPlay");
            JSONObject choice = json.optJSONObject("choiceQuestion");
            if (choice != null) {
                ArrayList<CategoryProgress.ChoiceOption> options = new ArrayList<>();
                JSONArray optionsJson = choice.getJSONArray("options");
                for (int i = 0; i < optionsJson.length(); i++) {
                    JSONObject option = optionsJson.getJSONObject(i);
                    options.add(new CategoryProgress.ChoiceOption(option.getString("text"), option.optString("tag"), option.optBoolean("correct")));
                }
                item.choiceQuestion = new CategoryProgress.ChoiceQuestion(choice.getString("question"), choice.optString("sentence"),
                        choice.optString("hint"), null, 0, choice.optBoolean("silent"), false, Boolean.FALSE, options, choice.optString("audioFile"));
            }
            item.matchItem = matchItem(json.optJSONObject("matchItem"));
            // sentenceItem falls back to matchItem only when the key is absent. A present key
            // whose value is not an object gives null.
            item.sentenceItem = json.has("sentenceItem") ? matchItem(json.optJSONObject("sentenceItem")) : item.matchItem;
            JSONObject fill = json.optJSONObject("fillQuestion");
            if (fill != null) {
                item.fillQuestion = new CategoryProgress.FillQuestion(fill.optString("sentence"), fill.optString("answer"),
                        fill.optString("translation"), fill.optString("hint"));
            }
            JSONObject word = json.optJSONObject("wordItem");
            if (word != null) {
                item.wordItem = new CategoryProgress.WordItem(word.optString("text"), word.optString("hint"), word.optBoolean("silent"));
            }
            JSONArray definitions = json.optJSONArray("definitions");
            for (int i = 0; definitions != null && i < definitions.length(); i++) {
                item.definitions.add(new CategoryProgress.Definition(definitions.getJSONObject(i).optString("word"),
                        definitions.getJSONObject(i).optString("definition")));
            }
            return item;
        }

        /**
         * Returns null for a missing object, so absent match data leaves the field null.
         */
        static CategoryProgress.MatchItem matchItem(JSONObject json) {
            return json == null ? null : new CategoryProgress.MatchItem(json.optString("translation"), json.optString("answer"),
                    json.optString("hint"), json.optString("audioFile"));
        }
    }

    /** The books and categories published since the user's last visit. */
    public static final class SixthLoginResponseTask implements Runnable {
        public final JSONObject response;

        public SixthLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * The list keeps server order and replaces the previous one whole rather than being merged
         * with earlier ids.
         */
        @Override
        public void run() {
            try {
                JSONArray ids = response.getJSONArray("newContentBookIds");
                ArrayList<String> newIds = new ArrayList<>();
                for (int i = 0; i < ids.length(); i++) {
                    newIds.add(ids.getString(i));
                }
                Book.newContentBookIds = newIds;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** The app's purchase and earn-money modes and the user's session. */
    public static final class SeventhLoginResponseTask implements Runnable {
        public final JSONObject response;

        public SeventhLoginResponseTask(JSONObject response) {
            this.response = response;
        }

        /**
         * Every read uses an opt method, so a missing key gives 0 or an empty billingKey instead
         * of an exception. TestActivity builds its billing settings from billingKey.
         */
        @Override
        public void run() {
            AppRouter router = AppRouter.getInstance();
            router.purchaseMode = response.optInt("purchaseMode");
            router.earnMoneyMode = response.optInt("earnMoneyMode");
            router.billingKey = response.optString("billingKey");
            AppRouter.setSession(new AppRouter.Session(response.optInt("loginState")));
        }
    }

    /** Notes which books' images were downloaded on earlier runs. */
    public static final class PostLoginTask implements Runnable {
        /**
         * Needs Book.bookList already filled, which handleLoginResponse ensures by joining the
         * parser threads first. The check removes every ".jpg" from imageFile, so "b12.jpg" is
         * looked up as downloadsDir + "/packageImages/b12".
         */
        @Override
        public void run() {
            HashSet<String> downloaded = new HashSet<>();
            for (Book book : Book.bookList) {
                if (BaseActivity.fileExists(BaseActivity.downloadsDir + "/packageImages/" + book.imageFile.replace(".jpg", ""))) {
                    downloaded.add(book.id);
                }
            }
            BookCatalog.downloadedBooks = downloaded;
        }
    }
}

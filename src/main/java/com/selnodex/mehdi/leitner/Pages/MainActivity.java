/*
 * Runs the home screen. On creation it may prompt for a backup, apply the stored font scale, start
 * a tour when words exist, forward to the Leitner books screen when asked, and list newly added
 * books grouped by category in a dialog. onResume refreshes the Leitner counts and the token
 * count. It also rebuilds an overview of reviewed books, where each book gets reviewed and learned
 * progress bars. The navigation methods write the static BaseActivity.selectedBookId, or an intent
 * extra, before starting BooksActivity; that shared value is how the choice of book travels to the
 * next screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.playback.CancelClickListener;
import handlers.BackupClickListener;
import callbacks.DismissDialogClickListener;
import callbacks.NewContentDismissListener;
import callbacks.OpenBookClickListener;

import models.AppRouter;
import data.Book;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import adapters.NewContentBookAdapter;

public class MainActivity extends BaseActivity {

    public LinearLayout reviewedBooksOverview;
    /**
     * The backup prompt threshold, in whole days.
     */
    public int backupIntervalDays = 1;
    public TextView goToReviewBooksText, reviewResultsText, tokenCountText;
    public long daysSinceBackup;
    public LinearLayout earnMoneyLayout;

    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // toDays truncates, so 47 hours since the last backup counts as 1 day. A lastBackupTime of
        // 0 measures from the epoch and gives a very large count.
        daysSinceBackup = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - AppSettings.lastBackupTime);

        // Both conditions must hold: enough days have passed and Leitner words exist to back up.
        if (daysSinceBackup >= backupIntervalDays && hasLeitnerWords) {
            AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .create();
            dialog.setTitle(getLocalizedString(MainActivity.this, R.string.dialog_logging_out_back_up_data_title));
            // The day count is turned into a string and formatted into the dialog message.
            dialog.setMessage(this.getString(R.string.dialog_activity_main_should_back_up_data_desc, daysSinceBackup + ""));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getLocalizedString(MainActivity.this, R.string.btn_back_up), new BackupClickListener(MainActivity.this));
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getLocalizedString(MainActivity.this, R.string.btn_cancel), new CancelClickListener());
            dialog.show();
        }

        BaseActivity.checkStoragePermission(MainActivity.this);

        linearCloseButton.setVisibility(View.INVISIBLE);

        activityContent.setVisibility(View.VISIBLE);

        if (AppSettings.fontHasChanged) {
            // fontSize is mapped linearly onto a scale; for example, fontSize 5 gives 0.6 + 0.5,
            // which as a float is about 1.1000000238. The next line rounds it to one decimal:
            // Math.round(11.000000238) is 11, and 11 / 10 gives 1.1.
            float fontScale = 0.6f + AppSettings.fontSize / 10f;
            fontScale = (Math.round(fontScale * 10) / 10f);

            Configuration configuration = getResources().getConfiguration();

            applyFontScale(configuration, fontScale);
        }

        linearCloseButton.setVisibility(View.INVISIBLE);


        // The tour on the Leitner count runs only when the word table has at least one row.
        if (WordQueries.allWords.where().count() > 0) {

            ShowcaseConfig config = new ShowcaseConfig();
            config.setDelay(100L);
            MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "mainActivityShowCase");
            sequence.setConfig(config);
            MaterialShowcaseView.Builder builder = new MaterialShowcaseView.Builder(MainActivity.this);
            builder.setTarget(txtLeitnerCount);
            builder.setContentText(R.string.tour_main_activity_leitner_count);
            builder.withCircleShape();
            builder.renderOverNavigationBar();
            builder.setShapePadding(BaseActivity.tourShapePadding);
            builder.setDismissOnTouch(true);
            sequence.addSequenceItem(builder.build());

            sequence.start();
        }

        // Opens the Leitner books screen on top of this one, then clears the stored RefGoToLeitner
        // flag. commit writes the flag synchronously before onCreate goes on.
        if (AppSettings.goToLeitner) {
            final Intent intent = new Intent(currentActivity, LeitnerBooksActivity.class);
            startActivity(intent);

            prefsEditor.putBoolean("RefGoToLeitner", false);
            prefsEditor.commit();

        }

        // Refreshes the shared word adapter so that it shows current data.
        wordAdapter.notifyDataSetChanged();

        CardView goToBooks = (CardView) findViewById(R.id.card_goToBooks);
        RelativeLayout relativeGrammar = (RelativeLayout) findViewById(R.id.relative_grammar);

        // Shown only when there are new content IDs; the dialog has one section per category, and
        // each section has its own list.
        if (Book.newContentBookIds.size() > 0) {
            final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                    .create();
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.dialog_new_content_available, null, false);

            dialog.setView(dialogLayout);

            TextView txtBook = (TextView) dialogLayout.findViewById(R.id.txt_book);
            TextView txtListening = (TextView) dialogLayout.findViewById(R.id.txt_listening);
            TextView txtReading = (TextView) dialogLayout.findViewById(R.id.txt_reading);
            TextView txtGrammar = (TextView) dialogLayout.findViewById(R.id.txt_grammar);
            TextView txtLearnEnglish = (TextView) dialogLayout.findViewById(R.id.txt_learnEnglish);

            txtBook.setText(getLocalizedString(G.context, R.string.activity_main_books_txt));
            txtListening.setText(getLocalizedString(G.context, R.string.activity_main_listening_txt));
            txtReading.setText(getLocalizedString(G.context, R.string.activity_main_reading_txt));
            txtGrammar.setText(getLocalizedString(G.context, R.string.activity_main_grammar_txt));
            txtLearnEnglish.setText(getLocalizedString(G.context, R.string.activity_main_learn_english_txt));


            LinearLayout linearBook = (LinearLayout) dialogLayout.findViewById(R.id.linear_book);
            LinearLayout linearListening = (LinearLayout) dialogLayout.findViewById(R.id.linear_listening);
            LinearLayout linearReading = (LinearLayout) dialogLayout.findViewById(R.id.linear_reading);
            LinearLayout linearGrammar = (LinearLayout) dialogLayout.findViewById(R.id.linear_grammar);
            LinearLayout linearLearnEnglish = (LinearLayout) dialogLayout.findViewById(R.id.linear_learnEnglish);

            RecyclerView bookRecycler = (RecyclerView) dialogLayout.findViewById(R.id.recycler_book);
            RecyclerView listeningRecycler = (RecyclerView) dialogLayout.findViewById(R.id.recycler_listening);
            RecyclerView readingRecycler = (RecyclerView) dialogLayout.findViewById(R.id.recycler_reading);
            RecyclerView grammarRecycler = (RecyclerView) dialogLayout.findViewById(R.id.recycler_grammar);
            RecyclerView learnEnglishRecycler = (RecyclerView) dialogLayout.findViewById(R.id.recycler_learnEnglish);

            Button dismissDialogButton = (Button) dialogLayout.findViewById(R.id.btn_dismissDialog);
            dismissDialogButton.setOnClickListener(new DismissDialogClickListener(dialog));

            // Groups the new books by the category of their parent book, so each section lists
            // parent books rather than the new entries themselves.
            Map<Integer, List<Book>> newContentByCategoryId = new HashMap<>();

            for (String newContentBookId : Book.newContentBookIds) {
                Book newContentBook = Book.findById(newContentBookId);

                // Each new entry is replaced by its parent. Two new entries under the same parent
                // both add that parent, so it appears twice in its list.
                newContentBook = Book.findById(newContentBook.parentId);

                int categoryId = newContentBook.category;

                List<Book> newContentBooks = new ArrayList();

                // Reuses the category's existing list when there is one; otherwise the fresh list
                // starts the group, and put stores it under the category ID.
                if (newContentByCategoryId.containsKey(categoryId)) {
                    newContentBooks = newContentByCategoryId.get(categoryId);
                }

                newContentBooks.add(newContentBook);

                newContentByCategoryId.put(categoryId, newContentBooks);
            }

            for (Map.Entry<Integer, List<Book>> entry : newContentByCategoryId.entrySet()) {
                Integer categoryId = entry.getKey();
                List<Book> newContentBooks = entry.getValue();

                RecyclerView.Adapter adapter;

                // Category IDs map to sections: 0 books, 1 listening, 2 reading, 3 grammar and 100
                // learn English. Any other ID is skipped, and a section is made visible only when
                // its category has entries.
                switch (categoryId) {
                    case 0:
                        linearBook.setVisibility(View.VISIBLE);

                        adapter = new NewContentBookAdapter(MainActivity.this, newContentBooks);
                        adapter.notifyDataSetChanged();
                        bookRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext()));
                        bookRecycler.setAdapter(adapter);
                        break;
                    case 1:
                        linearListening.setVisibility(View.VISIBLE);

                        adapter = new NewContentBookAdapter(MainActivity.this, newContentBooks);
                        adapter.notifyDataSetChanged();
                        listeningRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext()));
                        listeningRecycler.setAdapter(adapter);
                        break;
                    case 2:
                        linearReading.setVisibility(View.VISIBLE);

                        adapter = new NewContentBookAdapter(MainActivity.this, newContentBooks);
                        adapter.notifyDataSetChanged();
                        readingRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext()));
                        readingRecycler.setAdapter(adapter);
                        break;
                    case 3:
                        linearGrammar.setVisibility(View.VISIBLE);

                        adapter = new NewContentBookAdapter(MainActivity.this, newContentBooks);
                        adapter.notifyDataSetChanged();
                        grammarRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext()));
                        grammarRecycler.setAdapter(adapter);
                        break;
                    case 100:
                        linearLearnEnglish.setVisibility(View.VISIBLE);

                        adapter = new NewContentBookAdapter(MainActivity.this, newContentBooks);
                        adapter.notifyDataSetChanged();
                        learnEnglishRecycler.setLayoutManager(new LinearLayoutManager(MainActivity.this.getApplicationContext()));
                        learnEnglishRecycler.setAdapter(adapter);
                        break;
                    default:
                        break;
                }
            }

            dialog.show();
            // The dismiss listener is attached after show; it still runs, because the dialog can
            // only be dismissed later.
            dialog.setOnDismissListener(new NewContentDismissListener());
        }


        reviewedBooksOverview = (LinearLayout) findViewById(R.id.linear_reviewedBooksOverview);
        LinearLayout reviewedBooksBox = (LinearLayout) findViewById(R.id.linear_reviewedBooksBox);
        goToReviewBooksText = (TextView) findViewById(R.id.txt_goToReviewBooks);
        reviewResultsText = (TextView) findViewById(R.id.txt_reviewToSeeResults);
        tokenCountText = (TextView) findViewById(R.id.txt_tokenCount);


        tokenCountText.setText(BaseActivity.userTokens + "");

        TextView tokenIntroduction = (TextView) findViewById(R.id.txt_tokenIntroduction);
        tokenIntroduction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(currentActivity, TokenIntroductionActivity.class);
                startActivity(intent);
            }
        });

        earnMoneyLayout = (LinearLayout) findViewById(R.id.linear_earnMoney);

        // A loginState of 0 hides the earn-money area; any other value leaves the layout's own
        // visibility as it is.
        if(AppRouter.getSession().loginState == 0) {
            earnMoneyLayout.setVisibility(View.GONE);
        }



    }

    @Override
    public void onSetupHook() {


        Intent starterIntent = getIntent();

        Boolean goToLeitner = starterIntent.getBooleanExtra("goToLeitner", false);

        if (goToLeitner) {
            Intent intent = new Intent(MainActivity.this, LeitnerBooksActivity.class);
            // Bring an existing Leitner screen to the front instead of creating another one
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }



    }

    public void goToBooksActivity(View view) {
        // BooksActivity is opened at the root book, which is chosen through the shared static
        // selectedBookId.
        BaseActivity.selectedBookId = Book.ROOT_BOOK.bookId;
        Intent intent = new Intent(MainActivity.this, BooksActivity.class);
        startActivity(intent);
    }

    public void goToListeningListActivity(View view) {
        BaseActivity.selectedBookId = Book.LISTENING_ID;

        Intent intent = new Intent(MainActivity.this, BooksActivity.class);
        startActivity(intent);
    }

    public void goToReadingListActivity(View view) {



    }

    public void goToGrammarActivity(View view) {

    }

    public void goToLearnEnglishActivity(View view) {
        BaseActivity.selectedBookId = Book.learnEnglishBookId;

        Intent intent = new Intent(MainActivity.this, BooksActivity.class);
        startActivity(intent);
    }

    /**
     * The reviewed list is requested through an intent extra; selectedBookId is left as it was.
     */
    public void goToReviewedBooksActivity(View view) {
        Intent intent = new Intent(currentActivity, BooksActivity.class);
        intent.putExtra("shouldShowReviewedBooks", true);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        updateLeitnerCounts();

        // Splits the comma-separated IDs in AppSettings.reviewedBooks, so "7,12" gives "7" and
        // "12", and looks up each one. The list is then reversed so that the last stored ID comes
        // first.
        List<String> itemsList = new ArrayList<String>(Arrays.asList(AppSettings.reviewedBooks.split(",")));

        ArrayList<Book> reviewedBooks = new ArrayList<Book>();

        for (String bookId : itemsList) {
            Book book = Book.findById(bookId);
            reviewedBooks.add(book);
        }

        Collections.reverse(reviewedBooks);

        tokenCountText.setText(BaseActivity.userTokens + "");

        // A non-empty reviewedBooks string shows the overview; an empty one hides it and shows the
        // hint text instead.
        if (!AppSettings.reviewedBooks.equals("") && AppSettings.reviewedBooks != null) {
            goToReviewBooksText.setVisibility(View.VISIBLE);
            reviewedBooksOverview.setVisibility(View.VISIBLE);
            reviewResultsText.setVisibility(View.GONE);

            int maxOverviews = 5;

            // Five is passed as the limit on how many reviewed books are fetched for the overview.
            ArrayList<Book> allBooks = Book.getReviewedBooks(maxOverviews);

            // onResume runs on every return to the screen, so old items are removed first; without
            // this, each visit would add a full new set of views.
            reviewedBooksOverview.removeAllViews();

            for (Book book : allBooks) {
                // Books that the lookup could not resolve come back as null and are skipped.
                if (book == null) {
                    continue;
                }

                View overviewItem = LayoutInflater.from(currentActivity)
                        .inflate(R.layout.activity_main_book_overview_item, null, false);



                overviewItem.setOnClickListener(new OpenBookClickListener(book));

                ImageView bookImg = (ImageView) overviewItem.findViewWithTag("img_book");
                // The ".jpg" extension is removed before loading, so "cover.jpg" is requested as
                // "cover".
                BaseActivity.loadWordImage(currentActivity, book.imageFile.replace(".jpg", ""), 2, bookImg);
                TextView bookNameText = (TextView) overviewItem.findViewWithTag("txt_bookName");
                bookNameText.setText(book.title);

                // Both bars share the book's total word count as their maximum. For a book with 40
                // words, 12 reviewed and 5 learned, the bars read 12 of 40 and 5 of 40, and the
                // text reads "12/40".
                ArrayList allWords = Book.getAllWords(book);
                ArrayList reviewedWords = Book.getReviewedWords(book);
                ArrayList learnedWords = Book.getLearnedWords(book);

                ((ProgressBar) overviewItem.findViewWithTag("progressBar_categoryProgressReviewed")).setMax(allWords.size());
                ((ProgressBar) overviewItem.findViewWithTag("progressBar_categoryProgressReviewed")).setProgress(reviewedWords.size());

                ((ProgressBar) overviewItem.findViewWithTag("progressBar_categoryProgressLearned")).setMax(allWords.size());
                ((ProgressBar) overviewItem.findViewWithTag("progressBar_categoryProgressLearned")).setProgress(learnedWords.size());

                TextView progressText = (TextView) overviewItem.findViewWithTag("txt_categoryProgress");
                progressText.setText(reviewedWords.size() + "/" + allWords.size());

                reviewedBooksOverview.addView(overviewItem);
            }
        } else {
            goToReviewBooksText.setVisibility(View.GONE);
            reviewResultsText.setVisibility(View.VISIBLE);
            reviewedBooksOverview.setVisibility(View.GONE);
        }
    }



}

/*
 * Shows the categories of the selected book in a RecyclerView and, when a category is tapped,
 * opens a tooltip with actions: start the test or game, review its words, and review its listening
 * or reading content. Most state is held in static fields so the static tooltip methods and the
 * units adapter can reach the views and the current category. showTooltipAt reads
 * currentCategoryId and categoryUnlockedMap, so both must be set for the tapped category before it
 * runs. onCreate builds and sorts the category tree and wires the tooltip buttons. onResume
 * rebuilds the adapter, restores the scroll position and sets up the games circle.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import data.Book;
import data.BookCatalog;
import data.CategoryProgress;
import data.Word;
import data.WordQueries;
import model.AudioFiles;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Elements.GlideGifView;
import com.selnodex.mehdi.leitner.G;

import app.playback.ScrollChangeListener;

import settings.AppSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import adapters.UnitsAdapter;

public class LearnEnglishCategoriesActivity extends BaseActivity {
    public static ArrayList unitList;
    /**
     * Ids of categories that only get an "under development" toast when tapped. onCreate replaces
     * it with an empty list.
     */
    public static ArrayList underDevelopmentCategories;
    /**
     * testEnabled is recomputed on every start-test click. pronunciationEnabled mirrors
     * AppSettings.pronunciationTestsEnabled; onResume and the pronunciation dialog's confirm
     * button both set it.
     */
    public static boolean testEnabled = true, pronunciationEnabled = true;
    public LinearLayout hintsLayout;
    public static LinearLayout reviewWordsLayout, reviewDialogLayout;
    public static TextView reviewDialogText;
    public AlertDialog gameTypeDialog;
    public RelativeLayout categoryCircleLayout;
    /**
     * Column and row used to rebuild the tag of the category view to restore after the first
     * resume. The restore is skipped when neither value is positive.
     */
    public static int savedRow, savedColumn;
    /**
     * tooltipShown is true only between a tooltip animation in showTooltipAt and the next
     * hideTooltip call.
     */
    public static boolean hasPendingAnimation, tooltipShown;
    public ArrayList categoryItems = new ArrayList<Book>();
    public boolean scrollRestored = false;
    /**
     * Maps each category id to a Boolean unlock flag. showTooltipAt unboxes the entry for
     * currentCategoryId, so every category that can be tapped needs an entry.
     */
    public static HashMap categoryUnlockedMap = new HashMap();
    public String parentCategoryId;
    /**
     * Static so the static tooltip methods can convert view coordinates and scroll. onResume
     * reassigns both fields each time.
     */
    public static RecyclerView unitsRecycler;
    public static UnitsAdapter unitsAdapter;
    public static LinearLayout tooltipLayout, tooltipArrowLayout;
    public static TextView tooltipTitleText;
    /**
     * lastClickedView tells showTooltipAt whether the same category was tapped again.
     * pendingCategoryView keeps the last tapped view, so the pronunciation dialog can reopen its
     * tooltip and onResume can use its height to scroll.
     */
    public static View lastClickedView, pendingCategoryView;
    /**
     * currentCategoryId is the category the tooltip actions act on. onCreate resets it to "0", and
     * showListeningDownloadDialog treats "0" as no category.
     */
    public static String currentCategoryId, lastCategoryId;
    /**
     * Set by showTooltipAt and read back by onResume's direct scroll branch and by the
     * pronunciation dialog's confirm button.
     */
    public static int selectedRowIndex, selectedScrollPosition;

    public static void hideTooltip() {
        // A zero-length ZoomOut hides both the tooltip and its arrow at once, with no visible
        // animation.
        YoYo.with(Techniques.ZoomOut).duration(0).delay(0).playOn(tooltipLayout);
        YoYo.with(Techniques.ZoomOut).duration(0).delay(0).playOn(tooltipArrowLayout);

        tooltipShown = false;
    }

    public static void updateTooltipTitle() {
        String title = "";

        if (BaseActivity.selectedBookId == 0) {
            // For book 0, ids end in "c<n>" for lessons or "g<n>" for games, and the number after
            // the first such letter picks the title. For example, "5r3c2" gives lesson 2 and
            // "5r3g1" gives the spelling bee title. Any other number leaves the title empty.
            if (currentCategoryId.contains("c")) {
                int lessonNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("c") + 1, currentCategoryId.length()));

                if (lessonNumber == 1) {
                    title = getLocalizedString(currentActivity, R.string.dialog_learn_english_book_words_title_lesson_1);
                } else if (lessonNumber == 2) {
                    title = getLocalizedString(currentActivity, R.string.dialog_learn_english_book_words_title_lesson_2);
                } else if (lessonNumber == 3) {
                    title = getLocalizedString(currentActivity, R.string.dialog_learn_english_book_words_title_lesson_3);
                }
            }
            if (currentCategoryId.contains("g")) {
                int lessonNumber = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("g") + 1, currentCategoryId.length()));

                if (lessonNumber == 1) {
                    title = getLocalizedString(currentActivity, R.string.dialog_learn_english_game_spelling_bee_title);
                } else if (lessonNumber == 2) {
                    title = getLocalizedString(currentActivity, R.string.dialog_learn_english_game_hang_man_title);
                }
            }
        } else {
            // Other books look up the real Book by its normalized id and use its stored title.
            title = Book.findById(Book.normalizeId(currentCategoryId)).title;
        }

        tooltipTitleText.setText(G.formatText(title));
    }

    public static void showPronunciationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(BaseActivity.currentActivity, R.style.AlertDialogCustom).create();

        String confirmButtonString = getLocalizedString(BaseActivity.currentActivity, R.string.btn_confirm);
        String noButtonString = getLocalizedString(BaseActivity.currentActivity, R.string.btn_no);
        String title = getLocalizedString(BaseActivity.currentActivity, R.string.dialog_enable_pronunciation_title);
        String content = getLocalizedString(BaseActivity.currentActivity, R.string.dialog_enable_pronunciation_message);
        TextView titleText = new TextView(BaseActivity.currentActivity);
        titleText.setText(title);
        titleText.setPadding(50, 50, 50, 50);
        titleText.setTextColor(BaseActivity.currentActivity.getResources().getColor(R.color.colorTextLight));
        // The left_right_dir string holds an integer gravity value, so the title aligns to the
        // direction of the current language.
        titleText.setGravity(Integer.parseInt(getLocalizedString(BaseActivity.currentActivity, R.string.left_right_dir)));
        titleText.setTextSize(20);

        dialog.setCustomTitle(titleText);
        // Both a custom title view and a plain title are set. The custom view controls padding,
        // colour and size.
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmButtonString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Saves the choice and updates both in-memory copies. commit writes it
                // synchronously before the tooltip is reopened.
                BaseActivity.prefsEditor.putBoolean("RefEnablePronunciationTests", true);
                AppSettings.pronunciationTestsEnabled = true;
                pronunciationEnabled = true;

                BaseActivity.prefsEditor.commit();

                // Calls showTooltipAt again with the saved view and positions. Because
                // pronunciationEnabled is now true, the tested-category check passes and the
                // tooltip opens.
                showTooltipAt(pendingCategoryView, selectedScrollPosition, selectedRowIndex, true);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, noButtonString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();

        // The message view exists only after show(), so its gravity and size are set after that
        // call.
        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Integer.parseInt(getLocalizedString(BaseActivity.currentActivity, R.string.left_right_dir)));
        messageText.setTextSize(12);
    }

    /**
     * Scrolls the tapped category near the top of the list and, when
     * shouldShowUnderDevelopmentToast is true, runs a series of gates before showing the tooltip:
     * under development, locked, or tested without pronunciation enabled. Any exception, including
     * one from a null view at its first dereference, is caught, and the call ends with nothing
     * more done.
     */
    public static void showTooltipAt(View view, int scrollPosition, int rowIndex, boolean shouldShowUnderDevelopmentToast) {
        try {
            selectedRowIndex = rowIndex;
            selectedScrollPosition = scrollPosition;
            Objects.toString(view.getTag());
            pendingCategoryView = view;

            Rect viewRect = new Rect();
            view.getDrawingRect(viewRect);
            // Converts the view's bounds into the recycler's coordinate space, so the top and left
            // below are relative to the recycler.
            unitsRecycler.offsetDescendantRectToMyCoords(view, viewRect);
            int offset = 140;
            int relativeTop = viewRect.top;
            int relativeLeft = viewRect.left;

            // Scrolls so the view's top ends 140 px below the recycler's top. For example, a view
            // at top 600 scrolls the list by 460, and a view at top 40 scrolls it back by 100.
            unitsRecycler.smoothScrollBy(0, relativeTop - offset, new LinearInterpolator(), 200);

            // The scroll restore in onResume passes false, so that call only scrolls and shows no
            // tooltip.
            if (!shouldShowUnderDevelopmentToast)
                return;

            if (underDevelopmentCategories.contains(currentCategoryId)) {
                Toast.makeText(BaseActivity.currentActivity, getLocalizedString(G.context, R.string.toast_learn_activity_under_development), Toast.LENGTH_SHORT).show();
                return;
            }

            updateReviewDialogVisibility();

            // A different category hides the old tooltip at once, so a tap that is rejected below
            // does not leave the previous tooltip on screen.
            if (view != lastClickedView) {
                hideTooltip();
            }

            if (!(boolean) categoryUnlockedMap.get(currentCategoryId)) {
                Toast.makeText(G.context, getLocalizedString(G.context, R.string.toast_learn_activity_should_learn_prev_lessons_first), Toast.LENGTH_SHORT).show();
                return;
            }

            CategoryProgress catProgress = CategoryProgress.byCategory.get(currentCategoryId);
            boolean categoryIsTested = false;

            // True only when tests were taken for this category and all of them are of type 4 or 5
            if (catProgress != null) {
                // Walks a copy of the progress items. A category with no items stays untested.
                ArrayList<CategoryProgress.ProgressItem> progressItems = new ArrayList<>(catProgress.items);

                if (progressItems.size() != 0) {
                    categoryIsTested = true;

                    for (int i = 0; i < progressItems.size(); i++) {
                        if (progressItems.get(i).contentType != 5 && progressItems.get(i).contentType != 4) {
                            categoryIsTested = false;
                            break;
                        }
                    }
                }
            }

            // A category whose only tests are types 4 and 5 cannot open while pronunciation tests
            // are off. The user is asked to turn them on instead.
            if (categoryIsTested && !pronunciationEnabled) {
                showPronunciationDialog();
                return;
            }

            // If we are showing tooltip for a different category (not last clicked category)
            // or tooltip is hidden, then show it using animation
            if (view != lastClickedView || !tooltipShown) {
                tooltipShown = true;

                // Both layouts bounce in from the tapped view's left edge. Their coordinates come
                // from the bounds measured before the smooth scroll above.
                YoYo.with(Techniques.BounceIn).pivotX(relativeLeft).duration(300).delay(0).playOn(tooltipLayout);
                YoYo.with(Techniques.BounceIn).pivotX(relativeLeft).duration(300).delay(0).playOn(tooltipArrowLayout);

                // The arrow is centred under the view, offset by 30 px, and sits 5 px below it.
                // The tooltip body sits 10 px below. For example, left 100 and width 200 put the
                // arrow at x 170.
                tooltipArrowLayout.setX(relativeLeft + view.getMeasuredWidth() / 2 - 30);
                tooltipArrowLayout.setY(relativeTop + view.getMeasuredHeight() + 5);
                tooltipLayout.setY(relativeTop + view.getMeasuredHeight() + 10);
            }

            // Runs on every successful tap, even when the tooltip is already open for the same
            // view, so the title and review buttons are refreshed.
            tooltipLayout.performClick();
            tooltipLayout.requestFocus();

            updateTooltipTitle();

            lastClickedView = view;

            List<Word> categoryWords = WordQueries.getWordsByCategory(currentCategoryId + "");

            // The review-words button is shown only when the category has at least one word. Both
            // a null list and an empty list hide it.
            reviewWordsLayout.setVisibility(View.VISIBLE);

            if (categoryWords == null) {
                reviewWordsLayout.setVisibility(View.GONE);
            } else {
                if (categoryWords.size() == 0) {
                    reviewWordsLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the review button only when the category has progress, its stored progress string is
     * "d-f", and it has audio files. The button text is chosen from the first file's content type.
     */
    public static void updateReviewDialogVisibility() {
        if (CategoryProgress.byCategory.get(currentCategoryId) == null) {
            reviewDialogLayout.setVisibility(View.GONE);
            return;
        }

        if (!AppSettings.categoryProgress.containsKey(currentCategoryId + "")) {
            reviewDialogLayout.setVisibility(View.GONE);
        } else {
            if (!AppSettings.categoryProgress.get(currentCategoryId + "").equals("d-f")) {
                reviewDialogLayout.setVisibility(View.GONE);
            } else {
                List<AudioFiles> audioFiles = AudioFiles.byCategory.get(currentCategoryId);

                // A "d-f" category with no audio files is set back to "t-f" and saved. Later calls
                // then hide the button at the progress check without looking up audio files again.
                if (audioFiles == null) {
                    AppSettings.categoryProgress.put(currentCategoryId + "", "t-f");
                    BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);

                    reviewDialogLayout.setVisibility(View.GONE);

                    return;
                }

                // 1: listening dialog, 2: reading
                switch (audioFiles.get(0).contentType) {
                    case 1:
                        reviewDialogText.setText(getLocalizedString(BaseActivity.currentActivity, R.string.activity_learn_english_categories_txt_review_dialog));
                        break;

                    case 2:
                        reviewDialogText.setText(getLocalizedString(BaseActivity.currentActivity, R.string.activity_learn_english_categories_txt_review_reading));
                        break;
                }

                reviewDialogLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Dismisses gameTypeDialog, which the games circle's click listener in onResume creates. That
     * listener must have run before this method is called.
     */
    public void goToHangManGame(View sender) {
        Intent intent = new Intent(G.context, HangmanGameActivity.class);
        intent.putExtra("fromLearnEnglish", true);
        intent.putExtra("parentCategoryId", parentCategoryId);
        startActivity(intent);

        if (gameTypeDialog.isShowing())
            gameTypeDialog.dismiss();
    }

    public void goToSpellingBeeGame(View sender) {
        Intent intent = new Intent(G.context, SpellingBeeGameActivity.class);
        intent.putExtra("fromLearnEnglish", true);
        intent.putExtra("parentCategoryId", parentCategoryId);
        startActivity(intent);

        if (gameTypeDialog.isShowing())
            gameTypeDialog.dismiss();
    }

    public void goToWordSearchGame(View sender) {
        Intent intent = new Intent(G.context, WordSearchActivity.class);
        intent.putExtra("parentCategoryId", parentCategoryId);
        // Records the chosen game in BaseActivity's selectedGame as 2. Unlike the other two game
        // launchers, this one sends no fromLearnEnglish extra.
        selectedGame = 2;
        startActivity(intent);

        if (gameTypeDialog.isShowing())
            gameTypeDialog.dismiss();
    }

    public final void showListeningDownloadDialog(String categoryId) {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom).create();

        String confirmButtonString = getLocalizedString(this, R.string.btn_confirm);
        String noButtonString = getLocalizedString(this, R.string.btn_no);
        String title = getLocalizedString(this, R.string.dialog_download_listening_files_title);
        String content = getLocalizedString(this, R.string.dialog_download_listening_files_desc);
        TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setPadding(50, 50, 50, 50);
        titleText.setTextColor(this.getResources().getColor(R.color.colorTextLight));
        titleText.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        titleText.setTextSize(20);

        dialog.setCustomTitle(titleText);
        dialog.setTitle(title);
        dialog.setMessage(content);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, confirmButtonString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // These BaseActivity fields configure the download that downloadImagesZip
                // performs. The URL carries the category id and the login token as the
                // Authorization query parameter.
                showProgressDialog = true;
                requestMethodType = 1;
                downloadUrl = G.baseUrl + "/getListeningCategorySoundClip/" + categoryId + "?Authorization=" + loginToken;

                // "0" is the id currentCategoryId holds before any category is chosen, so no
                // download starts for it.
                if (!categoryId.equals("0"))
                    downloadImagesZip();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, noButtonString, new DismissListener());
        dialog.show();

        TextView messageText = dialog.findViewById(android.R.id.message);
        messageText.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        messageText.setTextSize(12);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_learn_english_categories);

        hintsLayout = findViewById(R.id.linear_goToHints);

        hintsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, LearnEnglishLessonHints.class);
                startActivity(intent);
            }
        });

        // These statics outlive the activity, so each creation resets them to an empty state
        // before the category tree is rebuilt.
        underDevelopmentCategories = new ArrayList();

        lastClickedView = null;
        currentCategoryId = "0";
        lastCategoryId = "0";
        categoryUnlockedMap = new HashMap();

        parentCategoryId = getIntent().getStringExtra("parentCategoryId");
        Book parentCategory = Book.findById(parentCategoryId);
        categoryItems = Book.getCategories(selectedBookId, parentCategoryId);

        // Book 0: build rows of lessons and games under a single root book
        if (selectedBookId == 0) {
            String categoryIdPrefix;
            Book rootBook;
            Book rowBook;
            Book spellingBeeBook;
            Book book;
            ArrayList<Word> lessonWords;

            // Words are fetched by an id prefix that comes from the parent category. When the
            // parent id contains neither "r" nor "c", the prefix is the parent id itself.
            if (parentCategory.id.contains("r") || parentCategory.id.contains("c")) {
                categoryIdPrefix = "0";
                categoryIdPrefix = categoryIdPrefix.substring(0, parentCategory.getPath().indexOf("r") - 1);
            } else {
                categoryIdPrefix = parentCategory.id;
            }

            lessonWords = WordQueries.getWordsByPrefix(categoryIdPrefix);

            ArrayList<Book> rowBooks = new ArrayList<>();
            rootBook = new Book("0", 0, parentCategory.id, 0, parentCategory.title, "", 0, "", parentCategory.bookId, parentCategory.bookId, parentCategory.minLevel, parentCategory.maxLevel);

            // One lesson row and one game row are made for every wordsPerRow words, rounding up.
            // For example, 25 words with 10 per row give 3 pairs of rows.
            for (int i = 1; i <= Math.ceil((float) lessonWords.size() / (float) Book.wordsPerRow); i++) {
                rowBook = new Book("" + i, i, parentCategory.id, 0, "Row" + i, "", 0, "", parentCategory.bookId, parentCategory.bookId, parentCategory.minLevel, parentCategory.maxLevel);
                ArrayList<Book> rowItems = new ArrayList();

                // Number of lessons for current row (Row 1, Row 2, etc)
                boolean hasThirdLesson = false;

                // A third lesson is added when a word of the row's first lesson has extra info
                for (Word word : WordQueries.getWordsByCategory(categoryIdPrefix + "r" + i + "c1")) {
                    if (word.getExtraInfo() != null && !word.getExtraInfo().equals("null")) {
                        hasThirdLesson = true;
                        break;
                    }
                }

                // lessonEnd is exclusive, so the loop below creates lessons c1 and c2, plus c3
                // when the row has a third lesson.
                int lessonEnd = hasThirdLesson ? 4 : 3;

                // Lesson books of the current row
                for (int j = 1; j < lessonEnd; j++) {
                    book = new Book(parentCategory.id + "r" + i + "c" + j, j, parentCategory.id, 0, "", "", 0, "", parentCategory.bookId, parentCategory.bookId, parentCategory.minLevel, parentCategory.maxLevel);
                    rowItems.add(book);
                }

                rowBook.children = rowItems;
                rowBooks.add(rowBook);

                // Each lesson row is followed by a game row with ids ending "g1" and "g2".
                // updateTooltipTitle and the start-test click map these to the spelling bee and
                // hangman games.
                rowBook = new Book("" + i, i, parentCategory.id, 0, "GameRow" + i, "", 0, "", parentCategory.bookId, parentCategory.bookId, parentCategory.minLevel, parentCategory.maxLevel);
                rowItems = new ArrayList();

                spellingBeeBook = new Book(parentCategory.id + "r" + i + "g1", i, parentCategory.id, 0, "", "", 0, "", parentCategory.bookId, parentCategory.bookId, parentCategory.minLevel, parentCategory.maxLevel);
                book = new Book(parentCategory.id + "r" + i + "g2", i, parentCategory.id, 0, "", "", 0, "", parentCategory.bookId, parentCategory.bookId, parentCategory.minLevel, parentCategory.maxLevel);
                rowItems.add(spellingBeeBook);
                rowItems.add(book);
                rowBook.children = rowItems;
                rowBooks.add(rowBook);
            }

            // For book 0, the list shown is a single synthetic root with id "0" that holds all the
            // rows. Lesson hints are hidden for this book.
            rootBook.children = rowBooks;
            ArrayList rootItems = new ArrayList();
            rootItems.add(rootBook);
            categoryItems = rootItems;

            hintsLayout.setVisibility(View.GONE);
        }

        // Removes the excluded book if it is present, then orders the categories with
        // CategoryIdComparator.
        categoryItems.remove(Book.excludedBook);
        Collections.sort(categoryItems, new CategoryIdComparator());

        // Gives the first sorted category a "t-f" progress entry if it has none, and saves it. The
        // start-test click reads "t-f" as a reason to set testEnabled to false.
        if (categoryItems.size() > 0 && !AppSettings.categoryProgress.containsKey(((Book) categoryItems.get(0)).id + "")) {
            AppSettings.categoryProgress.put(((Book) categoryItems.get(0)).id + "", "t-f");
            BaseActivity.saveLearnedCategories(AppSettings.categoryProgress);
        }

        tooltipArrowLayout = findViewById(R.id.linear_tooltipArrow);
        tooltipLayout = findViewById(R.id.linear_tooltip);
        tooltipTitleText = findViewById(R.id.txt_toolTipTitle);

        LinearLayout startTestLayout = findViewById(R.id.linear_goToLearnEnglishTest);
        startTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // testEnabled stays true only when the category has no progress or its progress is
                // something other than "t-f" or "d-f".
                testEnabled = true;

                if (AppSettings.categoryProgress.containsKey(currentCategoryId + "")) {
                    if (AppSettings.categoryProgress.get(currentCategoryId + "").equals("t-f") || AppSettings.categoryProgress.get(currentCategoryId + "").equals("d-f")) {
                        testEnabled = false;
                    }
                }

                Intent intent;
                List<AudioFiles> audioFiles = AudioFiles.byCategory.get(currentCategoryId);

                // Refreshes the list of downloaded listening media before the checks below compare
                // file names against it.
                AudioFiles.downloadedFiles = listFilesWithSuffix("/listening", ".mp3/.MP3/.mp4/.MP4/.mpeg/.MPEG/.mpeg4/.MPEG4/.mov/.MOV/.mkv/.MKV");

                List<String> files = new ArrayList();

                if (CategoryProgress.byCategory.get(currentCategoryId) != null) {
                    files = CategoryProgress.byCategory.get(currentCategoryId).files;
                }

                if (currentCategoryId.contains("g")) {
                    // The digits after "g" choose the game, as in updateTooltipTitle. Codes other
                    // than 1 and 2 start nothing.
                    int gameCode = Integer.parseInt(currentCategoryId.substring(currentCategoryId.indexOf("g") + 1, currentCategoryId.length()));

                    switch (gameCode) {
                        case 1:
                            // Spelling bee game
                            intent = new Intent(G.context, SpellingBeeGameActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;

                        case 2:
                            // Hang man game
                            intent = new Intent(G.context, HangmanGameActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            break;
                    }
                } else {
                    // Ask to download first if any listening file of the category is not downloaded yet
                    if (audioFiles != null) {
                        for (AudioFiles file : audioFiles) {
                            // Empty names and the literal "null" are skipped. The first real file
                            // missing from the downloads opens the download dialog and ends the
                            // click.
                            if (!AudioFiles.downloadedFiles.contains(file.fileName)
                                    && !(file.fileName.equals(""))
                                    && !(file.fileName.toLowerCase().equals("null"))
                                    && (file.fileName.length() > 0)) {

                                showListeningDownloadDialog(currentCategoryId);
                                return;
                            }
                        }
                    }

                    // Files named in the category's progress entry get the same check as the audio
                    // files. An empty list is used when the category has no progress.
                    for (String file : files) {
                        if (!AudioFiles.downloadedFiles.contains(file)
                                && !(file.equals(""))
                                && !(file.toLowerCase().equals("null"))
                                && (file.length() > 0)) {

                            showListeningDownloadDialog(currentCategoryId);
                            return;
                        }
                    }

                    // If all the files are downloaded, go to test activity
                    intent = new Intent(G.context, LearnEnglishTestActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        reviewWordsLayout = findViewById(R.id.linear_goToReviewWords);
        reviewWordsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(G.context, WordListActivity.class);
                intent.putExtra("parentCategoryId", currentCategoryId + "");
                startActivity(intent);
            }
        });

        reviewDialogLayout = findViewById(R.id.linear_goToDialog);
        reviewDialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only after updateReviewDialogVisibility found a non-null
                // audio list, and the first file's content type picks the activity: 2 opens the
                // reading test and anything else the listening test.
                List<AudioFiles> audioFiles = AudioFiles.byCategory.get(currentCategoryId);
                Intent intent = new Intent(G.context, ListeningTestActivity.class);

                if (audioFiles.get(0).contentType == 2) {
                    intent = new Intent(G.context, ReadingTestActivity.class);
                }

                intent.putExtra("categoryId", currentCategoryId + "");
                startActivity(intent);
            }
        });

        // Sets the labels from localized strings at runtime rather than from the layout.
        TextView labelText = findViewById(R.id.txt_startLearning);
        labelText.setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_start_learning));

        labelText = findViewById(R.id.txt_reviewWords);
        labelText.setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_review_words));

        labelText = findViewById(R.id.txt_lesson_tips);
        labelText.setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_lesson_tips));

        reviewDialogText = findViewById(R.id.txt_reviewDialog);
        reviewDialogText.setText(getLocalizedString(G.context, R.string.activity_learn_english_categories_txt_review_dialog));

        categoryCircleLayout = findViewById(R.id.relative_categoryCircle);
    }

    @Override
    public final void onPause() {
        super.onPause();

        unitsRecycler.computeVerticalScrollOffset();
        // Hides the tooltip before leaving, so after a resume tooltipShown is false and the next
        // tap animates the tooltip in again.
        hideTooltip();
    }

    @SuppressLint("NewApi")
    @Override
    public final void onResume() {
        super.onResume();

        // The adapter is rebuilt from categoryItems on every resume, and pronunciationEnabled is
        // re-read from settings in case it changed while the activity was paused.
        unitList = new ArrayList();
        pronunciationEnabled = AppSettings.pronunciationTestsEnabled;

        unitsRecycler = findViewById(R.id.recycler_units);
        unitsAdapter = new UnitsAdapter(this, categoryItems);
        unitsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        unitsAdapter.notifyDataSetChanged();
        unitsRecycler.setAdapter(unitsAdapter);
        unitsRecycler.setOnScrollChangeListener(new ScrollChangeListener());

        if (!scrollRestored) {
            Handler handler = new Handler(Looper.getMainLooper());
            // On the first resume, the restore waits 900 ms so the recycler has laid out its rows
            // before the tagged view is looked up. It is skipped when neither savedRow nor
            // savedColumn is positive. scrollRestored is set only after a restore finds its view, so
            // later resumes take the direct scroll branch instead.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (savedRow <= 0 && savedColumn <= 0)
                        return;

                    // The tag is the column followed by the row. For example, column 2 and row 5
                    // give "ic_category_25". savedRow is passed as the scroll position and
                    // savedColumn as the row index.
                    View view = unitsRecycler.findViewWithTag("ic_category_" + savedColumn + savedRow);
                    showTooltipAt(view, savedRow, savedColumn, false);

                    scrollRestored = view != null;
                }
            }, 900);
        } else {
            // Restore the scroll position of the last selected category
            unitsRecycler.scrollToPosition(selectedScrollPosition);
            // Scrolls to the saved adapter position, then down by whole rows, each taken as 132 px
            // plus the view's height, and one more view height. For example, row 2 and height 100
            // give 564 px.
            unitsRecycler.scrollBy(0, selectedRowIndex * (132 + pendingCategoryView.getMeasuredHeight()) + pendingCategoryView.getMeasuredHeight());
        }

        GlideGifView startLearningButton;

        // Only the games book shows the games circle. It is enabled only when the books under the
        // parent hold at least one word.
        if (BaseActivity.selectedBookId == Book.gamesBookId) {
            startLearningButton = findViewById(R.id.gif_games);

            ArrayList<String> allBookIds = new ArrayList<>();
            allBookIds.addAll(BookCatalog.getBookIds(parentCategoryId));

            Realm realm = Realm.getDefaultInstance();
            RealmResults testWords = WordQueries.findWordsInBooks(realm, allBookIds);

            // The results are copied into a list before the Realm is closed, because RealmResults
            // cannot be read from a closed Realm.
            ArrayList gameWords = new ArrayList(testWords);
            realm.close();

            if (gameWords.size() == 0) {
                startLearningButton.setBackground(ContextCompat.getDrawable(G.context, R.drawable.bg_grey_gradient_rounded));
                startLearningButton.setGrayScale(true);

                categoryCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(LearnEnglishCategoriesActivity.this, getLocalizedString(currentActivity, R.string.toast_should_review_one_word), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                categoryCircleLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This is the only place gameTypeDialog is created. The goTo game methods
                        // dismiss it after starting their activity.
                        gameTypeDialog = new AlertDialog.Builder(currentActivity).create();
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_choose_game_type, null, false);
                        gameTypeDialog.setView(dialogView);
                        gameTypeDialog.show();
                    }
                });

                startLearningButton.setBackground(ContextCompat.getDrawable(G.context, R.drawable.bg_green_gradient_learn_english_color_rounded));
                startLearningButton.setGrayScale(false);
            }
        } else {
            categoryCircleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Negative-button listener that only dismisses the dialog. The listening download dialog uses
     * it.
     */
    static class DismissListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    }

    static class CategoryIdComparator implements Comparator<Book> {
        CategoryIdComparator() {
        }

        /**
         * Converts both ids with EnglishNumberToPersianNumber and compares the results as strings.
         * It returns 1 when lhs sorts at or after rhs and -1 otherwise, so it never reports two
         * ids as equal.
         */
        public int compare(Book lhs, Book rhs) {
            if (FinishedSentenceListActivity.EnglishNumberToPersianNumber(lhs.id).compareTo(FinishedSentenceListActivity.EnglishNumberToPersianNumber(rhs.id)) >= 0) {
                return 1;
            }

            return -1;
        }
    }
}

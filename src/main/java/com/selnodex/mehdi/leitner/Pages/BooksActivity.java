/*
 * Lists books in a RecyclerView that switches between a horizontal zoom carousel and a two-column
 * grid. The list is the top-level entries of Book.getCategories for the shared selectedBookId,
 * with the excluded book removed and sorted by title, or the reviewed books when the intent asks
 * for them. In carousel mode a scroll listener keeps selectedBook, the title and the description
 * in step with the centred item. The start button hands selectedBook to openCategory, which picks
 * the next screen from the listType of the book's children. The static isGridView keeps the chosen
 * view type for later instances of this activity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import models.AppRouter;
import data.Book;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import adapters.BookListAdapter;

import com.azoft.carousellayoutmanager.CenterScrollListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BooksActivity extends BaseActivity  {


    /**
     * Static, so the view type survives into the next BooksActivity; it starts false, so the
     * carousel is shown first.
     */
    public static boolean isGridView;
    public static boolean showReviewedBooks;

    /**
     * Raw list of Book. Its indexes are the adapter positions and the carousel centre positions
     * used by the scroll listener.
     */
    public ArrayList books = new ArrayList<>();
    public BookListAdapter bookAdapter;
    public LinearLayout bookDetailsLayout;
    public LinearLayout earnMoneyLayout;
    public RelativeLayout changeViewLayout;
    public Book selectedBook;
    /**
     * Index of the book whose title and description are on screen. It starts at 0 to match
     * books.get(0) shown in onCreate.
     */
    public int currentBookPosition = 0;
    public RecyclerView bookRecyclerView;
    // the scroll listener added for the current view type by updateBookLayout
    public RecyclerView.OnScrollListener viewTypeScrollListener;
    public GridLayoutManager gridLayoutManager;
    public CarouselLayoutManager carouselLayoutManager;
    public TextView titleView;
    public TextView descriptionView;



    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_books);

        showReviewedBooks = false;

        checkStoragePermission(this);


        headerOptionsView.setVisibility(View.VISIBLE);

        // The second argument is the parent id, so "0" asks for the top-level entries under the
        // shared selectedBookId.
        books = Book.getCategories(selectedBookId, "0");

        // remove drops only the first element equal to excludedBook.
        books.remove(Book.excludedBook);
        // The sort runs before the reviewed-books swap below, so the reviewed list keeps whatever
        // order getReviewedBooks returns.
        Collections.sort(books, new BookTitleComparator());

        showReviewedBooks = getIntent().getBooleanExtra("shouldShowReviewedBooks", false);
        if(showReviewedBooks){
            books = Book.getReviewedBooks(0);
        }

        // Drops every null element from whichever list is in use, so the casts and field reads on
        // elements below and in the scroll listener never meet a null.
        books.removeAll(Collections.singleton(null));

        bookDetailsLayout = findViewById(R.id.linear_bookDetails);

        bookRecyclerView = findViewById(R.id.discreteScrollView_book);

        bookAdapter = new BookListAdapter(this, books);
        bookAdapter.notifyDataSetChanged();

        gridLayoutManager = new GridLayoutManager(this, 2);

        carouselLayoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL);
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // CenterScrollListener is added only once and stays attached in both view types;
        // updateBookLayout swaps only viewTypeScrollListener.
        bookRecyclerView.addOnScrollListener(new CenterScrollListener());
        bookRecyclerView.setLayoutManager(carouselLayoutManager);

        // Applies the static isGridView, so a grid chosen on an earlier visit replaces the
        // carousel set just above.
        updateBookLayout();

        changeViewLayout = findViewById(R.id.relative_changeViewType);

        // With a single book there is nothing to switch between, so the toggle is hidden.
        if(books.size() == 1){
            changeViewLayout.setVisibility(View.GONE);
        }

        changeViewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the shared static flag, so the new choice also holds for later instances.
                isGridView = !isGridView;
                updateBookLayout();
            }
        });


        titleView = findViewById(R.id.txt_bookTitle);
        descriptionView = findViewById(R.id.txt_bookDescription);

        // Shows the first book, in line with currentBookPosition 0 and the selectedBook set below.
        titleView.setText(((Book) books.get(0)).title);
        descriptionView.setText(G.localize(((Book) books.get(0)).description, getLanguageCode()));

        bookRecyclerView.setHasFixedSize(true);



        if(AppRouter.getInstance().purchaseMode != 0){
            headerPurchaseView.setVisibility(View.INVISIBLE);
        }


        earnMoneyLayout = findViewById(R.id.linear_earnMoney);
        // The same two-mode check runs again in onResume.
        if(AppRouter.getInstance().earnMoneyMode == 1 && AppRouter.getInstance().purchaseMode != 0){
            earnMoneyLayout.setVisibility(View.VISIBLE);
        }else{
            earnMoneyLayout.setVisibility(View.GONE);
        }


        // Default selection until the carousel settles on another item; in grid mode nothing in
        // this class changes it.
        selectedBook = (Book) books.get(0);


        Button btnStartLearning = findViewById(R.id.btn_start_learning);

        btnStartLearning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the book's id in the shared selectedBookId, but openCategory then
                // overwrites it with the bookId of that book's first child.
                selectedBookId = selectedBook.bookId;

                openCategory(selectedBook, BaseActivity.currentActivity, showReviewedBooks);
            }
        });
    }



    // Scroll listener added while the books are shown as a grid
    private static final class GridScrollListener extends RecyclerView.OnScrollListener {
    }


    @Override
    public final void onDownloadFinished(){
        super.onDownloadFinished();

        bookAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onSetupHook() {
        // When the extra is set, LeitnerBooksActivity is opened with
        // FLAG_ACTIVITY_REORDER_TO_FRONT, which brings a running instance forward instead of
        // stacking a new one.
        boolean shouldGoToLeitnerPage = getIntent().getBooleanExtra("goToLeitner", false);

        if (shouldGoToLeitnerPage) {

            Intent intent = new Intent(this, LeitnerBooksActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    /**
     * Picks the target screen from the book's children. With exactly one child and no reviewed
     * mode, that child decides, and the child's id goes in as a string with
     * FLAG_ACTIVITY_NEW_TASK. Otherwise the first child's listType and the book itself decide, and
     * book.id is passed. Example: a book whose children are A (listType 3) and B takes the second
     * path and opens CategoryListType2Activity.
     */
    public static void openCategory(Book book, Activity context, boolean shouldShowReviewedBooks){
        Intent intent = null;

        List<Book> categories = book.getChildren();
        // The book must have at least one child, because get(0) on an empty list throws. The first
        // child's bookId becomes the shared selectedBookId in both paths.
        selectedBookId = categories.get(0).bookId;

        if(categories.size() == 1 && shouldShowReviewedBooks == false){
            Book category = categories.get(0);


            // For the learn-English book, LearnEnglishCategoriesActivity is the default, and a
            // child listType of 1 or 2 replaces it with CategoryListType1Activity.
            if(category.bookId == Book.learnEnglishBookId){

                intent =  new Intent(context, LearnEnglishCategoriesActivity.class);

                if(category.listType == 2 || category.listType == 1){

                    intent = new Intent(context, CategoryListType1Activity.class);
                }

            }else{

                // listType 1, 2 and 3 map to CategoryListType1Activity, CategoryListType2Activity
                // and WordListActivity.
                switch (category.listType){

                    case 1: {

                        intent = new Intent(context, CategoryListType1Activity.class);

                        break;
                    }

                    case 2:{

                        intent = new Intent(context, CategoryListType2Activity.class);

                        break;
                    }

                    case 3: {

                        intent = new Intent(context, WordListActivity.class);

                        break;
                    }

                }
            }

            intent.putExtra("parentCategoryId", "" + category.id);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }else{

            // These checks run in order, and each match replaces the intent, so the learn-English
            // checks below win over the listType checks. Example: the learn-English book with
            // parentId "0" and three children ends on CategoryListType1Activity.
            if(categories.get(0).listType == 1) {
                intent = new Intent(context, CategoryListType1Activity.class);
            }

            if(categories.get(0).listType == 2 || categories.get(0).listType == 3) {
                intent = new Intent(context, CategoryListType2Activity.class);
            }

            if(book.bookId == Book.learnEnglishBookId){

                intent = new Intent(context, LearnEnglishCategoriesActivity.class);

                if(book.getChildren().size() > 1 && book.parentId.equals("0")){
                    intent = new Intent(context, CategoryListType1Activity.class);
                }

                if(book.listType == 1) {
                    intent = new Intent(context, CategoryListType1Activity.class);
                }
            }

            intent.putExtra("parentCategoryId", book.id);
        }

        context.startActivity(intent);

    }


    /**
     * Runs on every return to this screen, so the Leitner counts and the token count are refreshed
     * each time.
     */
    @Override
    public final void onResume() {
        super.onResume();


        updateLeitnerCounts();


        // The click listener is set again on every resume; the token count shows userTokens.
        if(AppRouter.getInstance().earnMoneyMode == 1 && AppRouter.getInstance().purchaseMode != 0){
            earnMoneyLayout.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txt_tokenCount)).setText(userTokens+ "");
            ((TextView)findViewById(R.id.txt_tokenIntroduction)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(currentActivity, TokenIntroductionActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Swaps the layout manager, the visibility of the details panel and the view-type scroll
     * listener. The adapter is set again at the end after the layout manager changes.
     */
    public final void updateBookLayout() {
            // the listener of the view type left is removed, so only the current one runs
            if (viewTypeScrollListener != null) bookRecyclerView.removeOnScrollListener(viewTypeScrollListener);
            // The details panel follows only the carousel centre, so it is hidden in the grid.
            if (isGridView) {
            bookRecyclerView.setLayoutManager(gridLayoutManager);
            bookDetailsLayout.setVisibility(View.GONE);
                // GridScrollListener overrides nothing, so in grid mode only CenterScrollListener
                // reacts to scrolling.
                bookRecyclerView.addOnScrollListener(viewTypeScrollListener = new GridScrollListener());
            } else {
            bookRecyclerView.setLayoutManager(carouselLayoutManager);
            bookDetailsLayout.setVisibility(View.VISIBLE);

                bookRecyclerView.addOnScrollListener(viewTypeScrollListener = new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                        // Acts only once the scroll has stopped, not on every scroll step.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                            final int position = carouselLayoutManager.getCenterItemPosition();

                            // selectedBook is updated even when the centre position has not
                            // changed.
                            selectedBook = (Book) books.get(position);

                        // The texts fade only when the centre moves to a new index; settling back
                        // on the same book leaves them as they are.
                        if(currentBookPosition != position){
                                Book newBook = (Book) books.get(position);

                                String title = newBook.title;
                                String description = G.localize(newBook.description, getLanguageCode());

                                BaseActivity.fadeOutView(titleView, title, 300);
                                BaseActivity.fadeOutView(descriptionView, description, 300);

                                currentBookPosition = position;
                            }
                        }
                    }
                });
            }
            bookRecyclerView.setAdapter(bookAdapter);
        }

    /**
     * Orders books by getSortTitle ignoring case, with the result reduced to -1, 0 or 1. Example:
     * "apple" against "Banana" gives a negative compareToIgnoreCase result, so it returns -1.
     */
    private static final class BookTitleComparator implements java.util.Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            Book b1 = (Book) obj1;
            Book b2 = (Book) obj2;

            int result = b1.getSortTitle().compareToIgnoreCase(b2.getSortTitle());

            if (result > 0) {
                return 1;
            } else if (result < 0) {
                return -1;
            }

            return 0;
        }
    }
}

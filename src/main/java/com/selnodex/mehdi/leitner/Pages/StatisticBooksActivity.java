/*
 * Shows the books as a statistics list. Each resume reloads the list from BookCatalog.getBooks(),
 * filters it as the inline comment below says, sorts it with BookComparator, binds a new
 * BookAdapter to the RecyclerView and scrolls to scrollPosition. The view-all button opens
 * StatisticsActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.Book;
import data.BookCatalog;

import java.util.ArrayList;
import java.util.Collections;

import adapters.BookAdapter;

public class StatisticBooksActivity extends BaseActivity {
    public int scrollPosition;

    public RecyclerView recyclerView;
    public BookAdapter bookAdapter;

    public ArrayList bookList;

    public StatisticBooksActivity() {
        bookList = new ArrayList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        scrollPosition = 0;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_books);
        LinearLayout linearControls = (LinearLayout) findViewById(R.id.linear_controls);
        // The controls row is shown only when selectedGame is 4.
        if (selectedGame != 4) linearControls.setVisibility(View.GONE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The list is reloaded on every resume before filtering. ArrayList.remove returns false
        // and changes nothing when a book is not in the list.
        bookList = BookCatalog.getBooks();
        // Except at selectedGame 4, the learned book and every book whose id is in gameExcludedBookIds are
        // left out of the list.
        if (selectedGame != 4) {
            bookList.remove(Book.excludedBook);

            for (String childId : gameExcludedBookIds) {
                Book childCategory = Book.findById(childId);
                bookList.remove(childCategory);
            }
        }

        Collections.sort(bookList, new BookComparator());

        recyclerView = (RecyclerView) findViewById(R.id.recycler_statistic_books);
        bookAdapter = new BookAdapter(this, bookList);
        bookAdapter.notifyDataSetChanged();
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(bookAdapter);

        // This class only ever sets scrollPosition to 0, so the list opens at its top.
        recyclerView.scrollToPosition(scrollPosition);
    }

    /**
     * No parentCategoryId extra is sent, so StatisticsActivity counts every Word row in Realm
     * instead of one book's words.
     */
    public void goToViewAll(View v) {
        Intent intent = new Intent(this, StatisticsActivity.class);
        startActivity(intent);
    }
}

package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import data.Book;
import data.BookCatalog;
import data.WordQueries;

import io.realm.Realm;

import settings.AppSettings;

import java.util.ArrayList;

/**
 * The books that hold due Leitner words, each with its count, under a first row for all due
 * Leitner words. A row opens LeitnerReviewActivity for that book, or for all words.
 */
public class LeitnerBooksActivity extends BaseActivity {

    public ListView booksList;
    public ArrayList<Book> books = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leitner_books);
        booksList = findViewById(R.id.list_leitnerBooks);
        booksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LeitnerBooksActivity.this, LeitnerReviewActivity.class);
                // The first row reviews every Leitner word; the others one book's words.
                if (position > 0) {
                    intent.putExtra("parentCategoryId", books.get(position - 1).id);
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so a finished review shows the new counts.
        books.clear();
        ArrayList<String> rows = new ArrayList<>();
        int due = WordQueries.getDueWords().size();
        // With no card due there is nothing to review: say so and close.
        if (due == 0) {
            Toast.makeText(this, getLocalizedString(this, R.string.toast_leitner_no_due_cards), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        rows.add(getLocalizedString(this, R.string.activity_leitner_books_all) + " (" + due + ")");
        Realm realm = Realm.getDefaultInstance();
        for (Book book : BookCatalog.getBooks()) {
            int count = WordQueries.getWordsByCategory(realm, book.id).size();
            if (count > 0) {
                books.add(book);
                rows.add(G.localize(book.title, AppSettings.language) + " (" + count + ")");
            }
        }
        booksList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}

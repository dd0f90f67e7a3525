/*
 * Lists the words of one category. onCreate reads the category id from the launching intent,
 * resets the saved scroll position and shows the category's path from Book.getCategoryTree.
 * onResume reloads the words from WordQueries and rebuilds the adapter every time the screen
 * returns, then scrolls to scrollPosition and posts a WordListTourRunnable.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.Book;
import data.Word;
import data.WordQueries;

import app.playback.WordListTourRunnable;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.List;

import adapters.WordListAdapter;

public class WordListActivity extends BaseActivity {

    public RecyclerView wordList;
    public WordListAdapter adapter;
    /**
     * Static, so it outlives this instance and can be read from other classes. It is set from the
     * "parentCategoryId" intent extra.
     */
    public static String parentCategoryId;
    public static int scrollPosition = 0;
    public MaterialShowcaseView inLeitnerShowcase;
    public MaterialShowcaseView finishedShowcase;
    public MaterialShowcaseView unreadShowcase;
    public WordListActivity activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        // Each new list starts at the top, because the static value from an earlier screen would
        // otherwise carry over into onResume.
        scrollPosition = 0;
        parentCategoryId = getIntent().getStringExtra("parentCategoryId");

        String txtCategoryTree = Book.getCategoryTree(Book.findById(parentCategoryId));

        TextView treeText = findViewById(R.id.txt_categoryTree);
        treeText.setText(txtCategoryTree);
    }

    @Override
    public final void onResume() {
        super.onResume();
        getLanguageCode();

        // Querying in onResume rather than in onCreate means the list picks up changes made on
        // other screens when the user comes back.
        List<Word> lstWords = WordQueries.getWordsByCategory(parentCategoryId);

        wordList = findViewById(R.id.recycler_wordList);
        wordList.setHasFixedSize(true);

        adapter = new WordListAdapter(this, lstWords);
        adapter.notifyDataSetChanged();
        wordList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        wordList.setAdapter(adapter);
        // Restores the saved position after the new adapter is attached. On first display this is
        // 0.
        wordList.scrollToPosition(scrollPosition);

        activity = this;
        // View.postDelayed runs the runnable on the UI thread 50 ms later, after onResume has
        // returned.
        wordList.postDelayed(new WordListTourRunnable(activity),
                50);
    }
}

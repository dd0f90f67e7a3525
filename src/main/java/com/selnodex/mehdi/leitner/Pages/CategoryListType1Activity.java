/*
 * Lists the children of the category named by the parentCategoryId extra, sorted
 * case-insensitively by sort title, under a breadcrumb built by Book.getCategoryTree. The children
 * are read once in onCreate. The adapter and layout manager are created again on every onResume,
 * which then scrolls to scrollPosition. When the shared selectedBookId is 0, a
 * ScrollToSelectedRunnable is also posted after 50 ms.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import app.playback.ScrollToSelectedRunnable;

import data.Book;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import adapters.CategoryListAdapter;

public class CategoryListType1Activity extends BaseActivity {

    public CategoryListAdapter categoryAdapter;
    public RecyclerView categoryRecyclerView;
    public List<Book> categories = new ArrayList<>();
    /**
     * Reset to 0 in onCreate and applied by scrollToPosition on every resume.
     */
    public int scrollPosition;
    public CategoryListType1Activity self;
    public MaterialShowcaseView showcaseView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_type1);

        scrollPosition = 0;

        self = this;

        Intent intent = getIntent();
        String parentCategoryId = intent.getStringExtra("parentCategoryId");

        // The id must match a category, since getChildren is called on the result.
        Book category = Book.findById(parentCategoryId);
        String categoryTree = Book.getCategoryTree(category);

        TextView txtCategoryTree = (TextView) findViewById(R.id.txt_categoryTree);
        txtCategoryTree.setText(categoryTree);

        categories = category.getChildren();

        Collections.sort(categories, new CategoryTitleComparator());
    }


    @Override
    public final void onDownloadFinished(){
        super.onDownloadFinished();

        // The adapter is refreshed only when selectedBookId is 0, the same condition that posts
        // the delayed scroll in onResume.
        if(selectedBookId == 0)
            categoryAdapter.notifyDataSetChanged();
    }


    @Override
    public final void onResume() {
        super.onResume();


        categoryRecyclerView = findViewById(R.id.recycler_categoryType1);


        categoryAdapter = new CategoryListAdapter(this, self, categories);
        categoryAdapter.notifyDataSetChanged();
        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.scrollToPosition(scrollPosition);

        if(selectedBookId == 0) {
            // Posted with a 50 ms delay, so it runs after the scrollToPosition call above has been
            // issued.
            categoryRecyclerView.postDelayed(new ScrollToSelectedRunnable(this), 50);
        }
    }

    /**
     * Orders books by getSortTitle ignoring case, reduced to -1, 0 or 1.
     */
    private static final class CategoryTitleComparator implements Comparator {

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

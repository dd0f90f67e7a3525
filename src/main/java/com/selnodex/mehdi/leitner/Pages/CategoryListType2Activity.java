/*
 * Lists the entries that Book.getCategories returns for the shared selectedBookId under the
 * category from the parentCategoryId extra, sorted by title, with a breadcrumb from
 * Book.getCategoryTree. onResume chooses the adapter by selectedBookId. For 0 it uses
 * CategoryCardAdapter with a delayed ScrollToPositionRunnable. For the primary, secondary or
 * tertiary card book it flattens the surrounding card with resetCardLayout and uses
 * BookCardAdapter. When selectedBookId matches none of these, no adapter is set. onCreate also
 * stores the .mp3 files under "/listening" in AudioFiles.downloadedFiles.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import app.playback.ScrollToPositionRunnable;

import data.Book;
import model.AudioFiles;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import adapters.BookCardAdapter;
import adapters.CategoryCardAdapter;

public class CategoryListType2Activity extends BaseActivity {

    public CategoryCardAdapter categoryCardAdapter;
    public BookCardAdapter bookCardAdapter;
    public RecyclerView categoryRecyclerView;
    public ArrayList categories = new ArrayList<>();

    public CategoryListType2Activity self;
    public String parentCategoryId;
    /**
     * Static, so every instance shares it; onCreate resets it to 0 and each branch of onResume
     * scrolls to it.
     */
    public static int scrollPosition;
    /**
     * Static copy of the current language code, set again on every onResume.
     */
    public static String languageCode = "en";
    public CardView categoryCardView;
    public MaterialShowcaseView showcaseView;
    public MaterialShowcaseView nextShowcaseView;
    public MaterialShowcaseView lastShowcaseView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_type2);

        scrollPosition = 0;

        self = this;

        Intent intent = getIntent();
        parentCategoryId = intent.getStringExtra("parentCategoryId");

        // This category is used only for the breadcrumb; the list itself comes from getCategories
        // with the raw id string.
        Book category = Book.findById(parentCategoryId);
        String categoryTree = Book.getCategoryTree(category);

        TextView txtCategoryTree = (TextView) findViewById(R.id.txt_categoryTree);
        txtCategoryTree.setText(categoryTree);

        categories = Book.getCategories(selectedBookId, parentCategoryId);

        Collections.sort(categories, new CategoryTitleComparator());

        categoryCardView = (CardView) findViewById(R.id.card_category);

        // The .mp3 files under "/listening" are stored in the static AudioFiles.downloadedFiles.
        AudioFiles.downloadedFiles = listFilesWithSuffix("/listening", ".mp3");
    }



    @Override
    public final void onDownloadFinished(){
        super.onDownloadFinished();

        if(selectedBookId == 0)
            categoryCardAdapter.notifyDataSetChanged();

        if(selectedBookId == 1)
            bookCardAdapter.notifyDataSetChanged();
    }


    @Override
    public final void onResume() {
        super.onResume();


        CategoryListType2Activity.languageCode = getLanguageCode();


        // Only this branch posts the delayed ScrollToPositionRunnable.
        if(selectedBookId == 0) {

        categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);

        categoryCardAdapter = new CategoryCardAdapter(categories, this, self);
        categoryCardAdapter.notifyDataSetChanged();

        categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        categoryRecyclerView.setAdapter(categoryCardAdapter);
        categoryRecyclerView.scrollToPosition(scrollPosition);

            categoryRecyclerView.postDelayed(new ScrollToPositionRunnable(this), 50);
        }


        // The three card-book branches run the same steps and differ only in the id they check.
        if(selectedBookId == Book.primaryCardBookId) {

            resetCardLayout();

            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);

            bookCardAdapter = new BookCardAdapter(this, categories);
            bookCardAdapter.notifyDataSetChanged();

            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(bookCardAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
        }


        if(selectedBookId == Book.secondaryCardBookId) {

            resetCardLayout();

            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);

            bookCardAdapter = new BookCardAdapter(this, categories);
            bookCardAdapter.notifyDataSetChanged();

            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(bookCardAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
        }

        if(selectedBookId == Book.tertiaryCardBookId) {

            resetCardLayout();

            categoryRecyclerView = (RecyclerView) findViewById(R.id.recycler_categoryType2);

            bookCardAdapter = new BookCardAdapter(this, categories);
            bookCardAdapter.notifyDataSetChanged();

            categoryRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            categoryRecyclerView.setAdapter(bookCardAdapter);
            categoryRecyclerView.scrollToPosition(scrollPosition);
        }

    }

    /**
     * Flattens the card around the list: zero corner radius, zero elevation, zero margins and a
     * fixed light background colour. The layout params are cast to LinearLayout.LayoutParams, so
     * the card's parent must be a LinearLayout, or the cast throws ClassCastException.
     */
    public final void resetCardLayout() {
        categoryCardView.setRadius(0);
        categoryCardView.setBackgroundColor(Color.parseColor("#fff0f1f4"));
        categoryCardView.setCardElevation(0);
        LinearLayout.LayoutParams cardViewLayoutParams = (LinearLayout.LayoutParams)categoryCardView.getLayoutParams();
        cardViewLayoutParams.setMargins(0,0,0,0);
        categoryCardView.setLayoutParams(cardViewLayoutParams);
    }

    /**
     * Both paths compute the same case-insensitive getSortTitle comparison, reduced to -1, 0 or 1,
     * so a secondary card book sorts exactly like any other. Example: "beta" against "Alpha"
     * returns 1 whether or not either book has secondaryCardBookId.
     */
    private static final class CategoryTitleComparator implements Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            Book b1 = (Book) obj1;
            Book b2 = (Book) obj2;

            if(b1.bookId != Book.secondaryCardBookId && b2.bookId != Book.secondaryCardBookId) {
                int result = b1.getSortTitle().compareToIgnoreCase(b2.getSortTitle());

                if (result > 0) {
                    return 1;
                } else if (result < 0) {
                    return -1;
                }
            }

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

/*
 * Shows a category's child categories as cards for CategoryListType2Activity, reusing
 * BookListAdapter's BookHolder. Rows are bound with activity and opened with self, and
 * BookCardAdapter passes the same screen for both. A tap stores the row in the static
 * scrollPosition and hands off to CategoryListAdapter.openNextLevel.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import java.util.ArrayList;

import data.Book;

/**
 * The child categories of a category, as cards. A tap remembers the card and opens the next
 * level.
 */
public class CategoryCardAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final ArrayList categories;
    private final CategoryListType2Activity activity;
    private final CategoryListType2Activity self;

    public CategoryCardAdapter(ArrayList categories, CategoryListType2Activity activity, CategoryListType2Activity self) {
        this.categories = categories;
        this.activity = activity;
        this.self = self;
    }

    @Override
    public BookListAdapter.BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookListAdapter.BookHolder(parent);
    }

    @Override
    public void onBindViewHolder(final BookListAdapter.BookHolder holder, int position) {
        final Book category = (Book) categories.get(position);
        holder.bind(activity, category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // scrollPosition is static here, so all instances of this screen share one value.
                CategoryListType2Activity.scrollPosition = holder.getAdapterPosition();
                // openNextLevel opens a word list for a leaf category, or else its children.
                CategoryListAdapter.openNextLevel(category, self);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}

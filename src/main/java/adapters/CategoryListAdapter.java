/*
 * Shows child categories as a list for CategoryListType1Activity and holds openNextLevel, which
 * the card adapter also uses. A tap stores the row in self's scrollPosition, then descends a
 * level. A leaf category opens WordListActivity with its id; any other category opens through
 * BooksActivity.openCategory.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnodex.mehdi.leitner.Pages.BooksActivity;
import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;

import java.util.List;

import data.Book;

/**
 * The child categories of a category, as a list. A tap remembers the row and opens the next level.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final CategoryListType1Activity activity;
    private final CategoryListType1Activity self;
    private final List<Book> categories;

    public CategoryListAdapter(CategoryListType1Activity activity, CategoryListType1Activity self, List<Book> categories) {
        this.activity = activity;
        this.self = self;
        this.categories = categories;
    }

    /**
     * A category without children holds words and opens its word list; any other opens its
     * children the way the book shelf does.
     */
    public static void openNextLevel(Book category, Activity activity) {
        // A category with no children, such as a last-level word group, goes to its word list
        // under the "parentCategoryId" extra.
        if (category.getChildren().size() == 0) {
            Intent intent = new Intent(activity, WordListActivity.class);
            intent.putExtra("parentCategoryId", category.id);
            activity.startActivity(intent);
        } else {
            // false is passed here, while the shelf passes its showReviewedBooks flag.
            BooksActivity.openCategory(category, activity, false);
        }
    }

    @Override
    public BookListAdapter.BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookListAdapter.BookHolder(parent);
    }

    @Override
    public void onBindViewHolder(final BookListAdapter.BookHolder holder, int position) {
        final Book category = categories.get(position);
        holder.bind(activity, category);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is stored on self, while the next level opens from activity.
                self.scrollPosition = holder.getAdapterPosition();
                openNextLevel(category, activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}

/*
 * Binds BooksActivity's shelf and defines BookHolder, the cover-and-title row that the other book
 * and category adapters reuse. A tap stores the book on the activity and its bookId in the static
 * BaseActivity.selectedBookId. The book is then opened through BooksActivity.openCategory.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;

import java.util.ArrayList;

import data.Book;

/**
 * The books of the book shelf, in the carousel or the grid. A tap opens the book as the start
 * button does.
 */
public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final BooksActivity activity;
    /**
     * Untyped list; elements are cast to Book on bind.
     */
    private final ArrayList books;

    public BookListAdapter(BooksActivity activity, ArrayList books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(parent);
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        final Book book = (Book) books.get(position);
        holder.bind(activity, book);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both selections are set before openCategory runs, so they are already in place
                // for whatever it opens.
                activity.selectedBook = book;
                BaseActivity.selectedBookId = book.bookId;
                // The static showReviewedBooks flag is passed as read at tap time.
                BooksActivity.openCategory(book, activity, BooksActivity.showReviewedBooks);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * One book or category row: its cover and its title.
     */
    public static class BookHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;

        public BookHolder(ViewGroup parent) {
            // attachToRoot is false: the parent only supplies layout params, and the RecyclerView
            // attaches the row itself.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book, parent, false));
            image = itemView.findViewById(R.id.img_itemImage);
            title = itemView.findViewById(R.id.txt_itemTitle);
        }

        public void bind(Activity activity, Book book) {
            title.setText(book.title);
            // Only .jpg covers load, by name without the extension, so "cover.jpg" becomes
            // "cover". For a null or other file the image view is left untouched.
            if (book.imageFile != null && book.imageFile.endsWith(".jpg")) {
                BaseActivity.loadWordImage(activity, book.imageFile.replace(".jpg", ""), 2, image);
            }
        }
    }
}

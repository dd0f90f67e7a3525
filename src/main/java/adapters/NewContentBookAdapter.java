/*
 * Lists the books with new content, reusing BookListAdapter's holder for cover and title. Opening
 * is handed to an OpenBookClickListener that is built for each bound book.
 */
package adapters;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import callbacks.OpenBookClickListener;
import data.Book;

/**
 * The books with new content, one section of the home screen's new-content dialog. A tap opens
 * the book.
 */
public class NewContentBookAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final Activity activity;
    private final List<Book> books;

    public NewContentBookAdapter(Activity activity, List<Book> books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public BookListAdapter.BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookListAdapter.BookHolder(parent);
    }

    @Override
    public void onBindViewHolder(BookListAdapter.BookHolder holder, int position) {
        Book book = books.get(position);
        holder.bind(activity, book);
        // A new listener is built on every bind, so a recycled row opens the book it now shows.
        holder.itemView.setOnClickListener(new OpenBookClickListener(book));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}

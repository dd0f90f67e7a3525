package adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticsActivity;

import java.util.ArrayList;

import data.Book;

/**
 * The books of the statistics list. A tap shows the statistics of that book.
 */
public class BookAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final StatisticBooksActivity activity;
    private final ArrayList books;

    public BookAdapter(StatisticBooksActivity activity, ArrayList books) {
        this.activity = activity;
        this.books = books;
    }

    @Override
    public BookListAdapter.BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookListAdapter.BookHolder(parent);
    }

    @Override
    public void onBindViewHolder(final BookListAdapter.BookHolder holder, int position) {
        final Book book = (Book) books.get(position);
        holder.bind(activity, book);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.scrollPosition = holder.getAdapterPosition();
                Intent intent = new Intent(activity, StatisticsActivity.class);
                intent.putExtra("parentCategoryId", book.id);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }
}

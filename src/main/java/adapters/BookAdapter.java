/*
 * Lists books for StatisticBooksActivity, reusing BookListAdapter's holder for cover and title. A
 * tap records the row in the activity's scrollPosition. It then opens one activity chosen by the
 * static BaseActivity.selectedGame, passing the book's id as "parentCategoryId".
 */
package adapters;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticBooksActivity;
import com.selnodex.mehdi.leitner.Pages.StatisticsActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import java.util.ArrayList;

import data.Book;

/**
 * The books of the statistics list. A tap shows the statistics of that book, or starts the game
 * chosen on the games screen with it.
 */
public class BookAdapter extends RecyclerView.Adapter<BookListAdapter.BookHolder> {
    private final StatisticBooksActivity activity;
    /**
     * Untyped list; each element is cast to Book on bind, so any other element type fails there.
     */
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
                // The position is read at tap time, so it reflects the row's current place rather
                // than the place it had at bind.
                activity.scrollPosition = holder.getAdapterPosition();
                // StatisticsActivity is the default for selectedGame 0 or any value other than 1
                // to 3; the checks below are independent and at most one matches.
                Intent intent = new Intent(activity, StatisticsActivity.class);
                // the book picked for a champ game (selectedGame 1 hangman, 2 word search, 3 spelling bee)
                if (BaseActivity.selectedGame == 1)
                    intent = new Intent(activity, HangmanGameActivity.class);
                if (BaseActivity.selectedGame == 2)
                    intent = new Intent(activity, WordSearchActivity.class);
                if (BaseActivity.selectedGame == 3)
                    intent = new Intent(activity, SpellingBeeGameActivity.class);
                // Every target screen gets the id under the same extra key.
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

package callbacks;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BooksActivity;

import data.Book;

/**
 * Opens a book from the home screen the way the book shelf's start button does.
 */
public class OpenBookClickListener implements View.OnClickListener {
    private final Book book;

    public OpenBookClickListener(Book book) {
        this.book = book;
    }

    @Override
    public void onClick(View view) {
        BooksActivity.openCategory(book, BaseActivity.currentActivity, false);
    }
}

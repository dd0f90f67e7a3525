/*
 * Feeds a list of Book objects to a spinner using the platform's one-line spinner layouts, and
 * puts each book's title in both the closed view and the drop-down rows.
 */
package z6;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import data.Book;

import java.util.ArrayList;

/**
 * The book picker of the high scores: one row per book title.
 */
public class BookSpinnerAdapter extends ArrayAdapter<Book> {

    public BookSpinnerAdapter(Context context, ArrayList<Book> books) {
        super(context, android.R.layout.simple_spinner_item, books);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        // Replaces the text the base adapter set from toString(), so the row shows the title
        // field; view recycling is left to the base class.
        view.setText(getItem(position).title);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).title);
        return view;
    }
}

/*
 * Feeds the search dropdown from the Realm Word table: the Filter builds the list of matching
 * words, and publishResults replaces the adapter's items with that list.
 */
package adapters;

import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import data.Word;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the toolbar's word search: the stored words that start with the typed text.
 */
public class WordSearchAdapter extends ArrayAdapter<String> {

    public WordSearchAdapter(BaseActivity activity) {
        super(activity, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence typed) {
                ArrayList<String> found = new ArrayList<>();
                if (typed != null) {
                    // Only the typed text is lowercased and trimmed, and startsWith is
                    // case-sensitive, so a stored word that starts with a capital is never matched
                    // by typed letters; an empty entry matches every word.
                    String prefix = typed.toString().trim().toLowerCase();
                    // performFiltering runs on the filter's worker thread, so it opens its own
                    // default Realm instance there and scans all words.
                    for (Word word : Realm.getDefaultInstance().where(Word.class).findAll()) {
                        if (word.getWord() != null && word.getWord().startsWith(prefix)) {
                            found.add(word.getWord());
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence typed, FilterResults results) {
                // Runs on the UI thread; the old suggestions are cleared first so results never
                // pile up.
                clear();
                if (results.values != null) {
                    addAll((List<String>) results.values);
                }
            }
        };
    }
}

package handlers;

import android.view.View;
import android.widget.AdapterView;

import app.playback.WordCardBottomSheet;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import data.Word;
import data.WordQueries;

import io.realm.Case;
import io.realm.Realm;

/**
 * A word picked from the search box's suggestions opens its word card.
 */
public final class SearchItemClickListener implements AdapterView.OnItemClickListener {
    public final BaseActivity activity;

    public SearchItemClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = activity.wordAdapter.getItem(position);
        Word word = Realm.getDefaultInstance().where(Word.class).equalTo("word", text, Case.SENSITIVE).findFirst();
        activity.searchWordInput.setText("");
        BaseActivity.hideKeyboard(activity);
        if (word != null) {
            WordQueries.currentWordId = word.getId();
            new WordCardBottomSheet().show(activity.getSupportFragmentManager(), "searchBottomSheet");
        }
    }
}

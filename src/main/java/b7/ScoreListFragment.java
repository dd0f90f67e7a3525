/*
 * One page of the high-score pager, built in code as a ListView fed by a string ArrayAdapter, with
 * one row for each ScoreEntry. setScores may run before the view exists. In that case showScores
 * does nothing until onCreateView has made the adapter, and then the stored list is shown.
 */
package b7;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import c7.ScoreEntry;

import com.selnodex.mehdi.leitner.Pages.HighScoresActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the high scores: the ranked list of users and their scores.
 */
public class ScoreListFragment extends Fragment {

    public HighScoresActivity activity;
    public List<ScoreEntry> scores;
    public ArrayAdapter<String> adapter;

    public ScoreListFragment(HighScoresActivity activity, List<ScoreEntry> scores) {
        this.activity = activity;
        this.scores = scores;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(activity);
        // Rows are plain strings in the platform's one-line item layout. The list starts empty and
        // showScores fills it.
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        showScores();
        return listView;
    }

    /**
     * Swaps the list, e.g. when another book is picked; a null list shows no rows.
     */
    public void setScores(List<ScoreEntry> scores) {
        this.scores = scores;
        showScores();
    }

    public void showScores() {
        if (adapter == null)
            return;
        adapter.clear();
        if (scores != null) {
            for (int i = 0; i < scores.size(); i++) {
                ScoreEntry entry = scores.get(i);
                // The rank is the index plus one; for example, the entry at index 0 with score 40
                // gives a row that starts with "1. " and ends with "40".
                adapter.add((i + 1) + ". " + entry.userName + "   " + entry.score);
            }
        }
        adapter.notifyDataSetChanged();
    }
}

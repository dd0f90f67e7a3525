/*
 * Binds a category's word list to RecyclerView rows: each row shows the word and exactly one of
 * three badges chosen from its level. A tap starts WordReviewActivity for the category held in
 * WordListActivity.parentCategoryId, opened at the tapped word's id. The adapter keeps the list it
 * is given rather than a copy, so the activity must notify it after changing that list.
 */
package adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.WordListActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;

import java.util.List;

import data.Word;

/**
 * The words of a category with their status: unread (level -1), learned (level 8) or the Leitner
 * level. A tap opens the category's cards at that word.
 */
public class WordListAdapter extends RecyclerView.Adapter<WordListAdapter.WordHolder> {
    private final WordListActivity activity;
    private final List<Word> words;

    public WordListAdapter(WordListActivity activity, List<Word> words) {
        this.activity = activity;
        this.words = words;
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word, parent, false));
    }

    @Override
    public void onBindViewHolder(WordHolder holder, int position) {
        final Word word = words.get(position);
        int level = word.getLevel();
        holder.word.setText(word.getWord());
        // The three visibility checks split levels into -1, 8 and 0 to 7, so level 3 shows the
        // Leitner badge with "3"; a level outside -1..8 shows no badge at all.
        holder.notRead.setVisibility(level == -1 ? View.VISIBLE : View.GONE);
        holder.finished.setVisibility(level == 8 ? View.VISIBLE : View.GONE);
        holder.leitnerLevel.setVisibility(level > -1 && level < 8 ? View.VISIBLE : View.GONE);
        // The number is set on every row, even when its badge is hidden, so a recycled row never
        // keeps an older word's level.
        holder.level.setText("" + level);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WordReviewActivity.class);
                intent.putExtra("categoryId", WordListActivity.parentCategoryId);
                // The id is sent as a String extra, so the receiving screen has to read it as a
                // String, not as an int.
                intent.putExtra("wordId", "" + word.getId());
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }

    public static class WordHolder extends RecyclerView.ViewHolder {
        public final TextView word, notRead, finished, level;
        public final View leitnerLevel;

        public WordHolder(View view) {
            super(view);
            word = view.findViewById(R.id.txt_wordText);
            notRead = view.findViewById(R.id.txt_notRead);
            finished = view.findViewById(R.id.txt_finished);
            leitnerLevel = view.findViewById(R.id.relative_leitnerLevel);
            level = view.findViewById(R.id.txt_wordLevel);
        }
    }
}

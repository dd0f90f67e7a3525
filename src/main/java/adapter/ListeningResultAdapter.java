/*
 * Shows a read-only review of a listening test, using the picks that ListeningTestActivity left in
 * its static selectedAnswers map. The constructor rebuilds each item's first question number by
 * summing question counts. Binding can then look up each pick with the same keys the test screen
 * used. Each row is a vertical LinearLayout built in code and refilled from scratch on every bind.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestResultActivity;

import java.util.ArrayList;
import java.util.List;

import data.Choice;
import data.Question;
import model.AudioFiles;
import settings.AppSettings;

/**
 * The listening result: each item's text and questions with every choice; the user's pick is
 * marked wrong (red) and the correct choice right (green), so a right pick shows green.
 */
public class ListeningResultAdapter extends RecyclerView.Adapter<ListeningResultAdapter.ResultHolder> {
    private final ListeningTestResultActivity activity;
    private final List<AudioFiles> items;
    /**
     * Question counts 3, 1 and 2 give [0, 3, 4].
     */
    private final ArrayList<Integer> firstKeys = new ArrayList<>();

    public ListeningResultAdapter(ListeningTestResultActivity activity, List<AudioFiles> items) {
        this.activity = activity;
        this.items = items;
        // Same running question numbers as ListeningAdapter.
        int key = 0;
        for (AudioFiles item : items) {
            firstKeys.add(key);
            key += item.subItems.size();
        }
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        // These paddings are raw pixels, not dp.
        row.setPadding(30, 30, 30, 30);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ResultHolder(row);
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        AudioFiles item = items.get(position);
        LinearLayout row = (LinearLayout) holder.itemView;
        // A recycled row still holds the previous item's children.
        row.removeAllViews();

        TextView text = new TextView(activity);
        text.setText(G.localize(item.text, AppSettings.language));
        row.addView(text);

        int key = firstKeys.get(position);
        for (Question question : item.subItems) {
            // The key advances once per question, in order. A missing entry gives null, and then
            // no choice is marked as picked.
            Integer selected = (Integer) ListeningTestActivity.selectedAnswers.get(key++);
            TextView questionText = new TextView(activity);
            questionText.setText(G.localize(question.text, AppSettings.language));
            row.addView(questionText);
            for (Choice choice : question.choices) {
                View choiceView = activity.getLayoutInflater().inflate(R.layout.reading_test_result_choice_item, row, false);
                ((TextView) choiceView.findViewById(R.id.txt_choice)).setText(choice.text);
                // The pick turns red first; the correct check below runs after it and overrides
                // it. A right pick therefore ends green, with the false icon hidden again.
                if (selected != null && selected == choice.index) {
                    choiceView.setBackgroundResource(R.drawable.bg_red_choice_wrong);
                    choiceView.findViewById(R.id.img_choiceFalse).setVisibility(View.VISIBLE);
                }
                // The correct choice turns green whether or not it was picked.
                if (choice.correct) {
                    choiceView.setBackgroundResource(R.drawable.bg_green_choice_correct);
                    choiceView.findViewById(R.id.img_choiceFalse).setVisibility(View.GONE);
                    choiceView.findViewById(R.id.img_choiceTrue).setVisibility(View.VISIBLE);
                }
                row.addView(choiceView);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        ResultHolder(View view) {
            super(view);
        }
    }
}

/*
 * Builds the rows of a listening test and mirrors their views and answers into static lists and
 * maps on ListeningTestActivity. The constructor gives every question a running number across all
 * items and seeds correctAnswers, selectedAnswers and both label lists in that order. Binding
 * reads firstKeys to find each item's first number. Rows register their row view, play icon, ring,
 * text and question labels by position so the activity can reach them. Play taps act through the
 * activity's central img_play button, and radio taps write the picked choice index straight into
 * selectedAnswers.
 */
package adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ListeningTestActivity;

import java.util.ArrayList;
import java.util.List;

import data.Choice;
import data.Question;
import me.tankery.lib.circularseekbar.CircularSeekBar;
import model.AudioFiles;

/**
 * The rows of a listening test: each item's play button and ring, its text and its questions.
 * Questions are keyed by their running number over all items (the result screen counts the same
 * way); each starts unanswered (-1) with its correct choice's index beside it.
 */
public class ListeningAdapter extends RecyclerView.Adapter<ListeningAdapter.ItemHolder> {
    private final ListeningTestActivity activity;
    private final List<AudioFiles> items;
    /**
     * Index i holds the running number of item i's first question; items with 2 and 3 questions
     * give [0, 2].
     */
    private final ArrayList<Integer> firstKeys = new ArrayList<>();

    public ListeningAdapter(ListeningTestActivity activity, List<AudioFiles> items) {
        this.activity = activity;
        this.items = items;
        int key = 0;
        for (AudioFiles item : items) {
            firstKeys.add(key);
            for (Question question : item.subItems) {
                for (Choice choice : question.choices) {
                    // Each correct choice overwrites the entry, so the last correct one wins; a
                    // question with no correct choice gets no entry.
                    if (choice.correct) {
                        ListeningTestActivity.correctAnswers.put(key, choice.index);
                    }
                }
                // -1 marks the question unanswered, so on bind no radio button is checked unless a
                // choice has index -1.
                ListeningTestActivity.selectedAnswers.put(key, -1);
                // Labels are appended, so their list index equals the question key only when both
                // lists start empty before construction.
                ListeningTestActivity.englishLabels.add(G.localize(question.text, "en"));
                ListeningTestActivity.persianLabels.add(G.localize(question.text, "fa"));
                key++;
            }
        }
    }

    // The text size in sp for ListeningTestActivity.defaultFontSize: 12 sp at 1, 24.5 sp at 100.
    public static float textSize(int fontSize) {
        // Float division keeps the fraction: a fontSize of 40 gives 12 + 5 = 17 sp.
        return 12 + fontSize / 8f;
    }

    // Rows are bound in order, so each list keeps one entry per item (or question) at its index.
    private static void put(ArrayList list, int index, Object view) {
        // A rebound position replaces its earlier entry; any other index is appended at the end of
        // the list.
        if (index < list.size()) {
            list.set(index, view);
        } else {
            list.add(view);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(activity.getLayoutInflater().inflate(R.layout.listening_test_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, final int position) {
        AudioFiles item = items.get(position);
        float size = textSize(ListeningTestActivity.defaultFontSize);

        // A recycled holder overwrites the entries at its new position, so the activity reaches
        // the views now showing that item.
        put(ListeningTestActivity.rowViews, position, holder.itemView);
        put(ListeningTestActivity.playIcons, position, holder.play);
        put(ListeningTestActivity.progressBars, position, holder.ring);
        put(ListeningTestActivity.itemTextViews, position, holder.text);

        // The ring only shows progress; disabling it stops the user from dragging it.
        holder.ring.setClickable(false);
        holder.ring.setEnabled(false);
        // The flag is stored untyped and cast; INVISIBLE keeps the play area's space, so rows line
        // up with or without audio.
        holder.playLayout.setVisibility((Boolean) ListeningTestActivity.audioAvailableFlags.get(position) ? View.VISIBLE : View.INVISIBLE);
        // Only the current item's row shows the pause icon, and only while playing.
        holder.play.setImageResource(ListeningTestActivity.playing && ListeningTestActivity.currentIndex == position ? R.drawable.ic_pause : R.drawable.ic_play);
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The central button plays and pauses the current item; another row first
                // becomes the current item with a fresh player.
                ImageView central = activity.findViewById(R.id.img_play);
                // The flag is read before any click, because the central click toggles it. Tapping
                // the playing row 2 gives one click, which pauses. Tapping row 5 instead pauses,
                // releases the player, sets row 5 from position 0 and clicks again to start it.
                boolean wasPlaying = ListeningTestActivity.playing;
                if (wasPlaying) {
                    central.performClick();
                }
                if (ListeningTestActivity.currentIndex != position) {
                    if (ListeningTestActivity.mediaPlayer != null) {
                        // Nulling after release leaves no player for the next central click, so
                        // the new item does not reuse the old one.
                        ListeningTestActivity.mediaPlayer.release();
                        ListeningTestActivity.mediaPlayer = null;
                    }
                    ListeningTestActivity.currentIndex = position;
                    ListeningTestActivity.playbackPosition = 0;
                    central.performClick();
                } else if (!wasPlaying) {
                    central.performClick();
                }
            }
        });

        holder.text.setText(G.localize(item.text, activity.persianMode ? "fa" : "en"));
        holder.text.setTextSize(size);

        // A recycled holder still holds the previous item's questions; without clearing they would
        // pile up.
        holder.questions.removeAllViews();
        // With firstKeys [0, 2], the item at position 1 uses keys 2, 3 and 4 for its three
        // questions.
        int key = firstKeys.get(position);
        for (Question question : item.subItems) {
            final int questionKey = key++;
            TextView label = new TextView(activity);
            // The label list is chosen by persianMode; both lists are untyped, hence the cast.
            BaseActivity.applyHtmlText(label, (String) (activity.persianMode ? ListeningTestActivity.persianLabels : ListeningTestActivity.englishLabels).get(questionKey));
            label.setTextSize(size);
            holder.questions.addView(label);
            put(ListeningTestActivity.labelViews, questionKey, label);

            // One group per question, so checking a button unchecks only the other choices of that
            // question.
            RadioGroup group = new RadioGroup(activity);
            for (final Choice choice : question.choices) {
                RadioButton button = new RadioButton(activity);
                button.setText(choice.text);
                button.setTextSize(size);
                group.addView(button);
                // Restores the stored pick when the row is bound again after scrolling.
                button.setChecked((Integer) ListeningTestActivity.selectedAnswers.get(questionKey) == choice.index);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the map is updated; the group already shows the check, so no rebind
                        // is needed.
                        ListeningTestActivity.selectedAnswers.put(questionKey, choice.index);
                    }
                });
            }
            holder.questions.addView(group);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final View playLayout;
        final ImageView play;
        final CircularSeekBar ring;
        final TextView text;
        final LinearLayout questions;

        ItemHolder(View view) {
            super(view);
            playLayout = view.findViewById(R.id.relative_itemPlay);
            play = view.findViewById(R.id.img_itemPlay);
            ring = view.findViewById(R.id.circularSeekBar_item);
            text = view.findViewById(R.id.txt_itemText);
            questions = view.findViewById(R.id.linear_itemQuestions);
        }
    }
}

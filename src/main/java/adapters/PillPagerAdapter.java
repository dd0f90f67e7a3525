/*
 * Builds the pages of a pill test from the answers a subclass supplies. instantiateItem shuffles
 * each answer's words into pills once, and showPills draws a page's two rows from pills and
 * picked. Each tap edits picked and goes through changed, which redraws the page and passes the
 * joined answer, and whether every pill is used, to onAnswerChanged. Both maps live as long as the
 * adapter, so a page rebuilt after being destroyed keeps its order and its picks.
 */
package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mehdi.selnodex.leitner.EnglishResult.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import data.Word;

/**
 * Shared body of the two sentence-building tests: each page shows the words of its expected
 * answer as shuffled pills. A tapped pill moves to the answer row, a tapped answer pill moves
 * back, and every change hands the answer so far to the screen.
 */
public abstract class PillPagerAdapter extends PagerAdapter {
    public final ArrayList<Word> words;
    public final Activity activity;
    /** Page position -> its shuffled pills / the pills picked so far, in order. */
    public final HashMap<Integer, ArrayList<String>> pills = new HashMap<>();
    public final HashMap<Integer, ArrayList<String>> picked = new HashMap<>();

    public PillPagerAdapter(ArrayList<Word> words, Activity activity) {
        this.words = words;
        this.activity = activity;
    }

    /** The answer the page expects; its words are the pills. */
    public abstract String getAnswer(int position);

    /** The text shown above the pills, or null for none. */
    public abstract String getHint(int position);

    /**
     * Called after every tap with the picked words joined by single spaces, and with true only
     * when as many pills are picked as the page has.
     */
    public abstract void onAnswerChanged(String answer, boolean allWordsUsed);

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = activity.getLayoutInflater().inflate(R.layout.item_pill_test, container, false);
        // Only the first build of a position shuffles, so swiping away and back shows the same
        // pill order and the picks made so far.
        if (!pills.containsKey(position)) {
            // Splitting on single spaces keeps repeated words as separate pills; an empty answer
            // gives one empty pill.
            ArrayList<String> list = new ArrayList<>(Arrays.asList(getAnswer(position).split(" ")));
            Collections.shuffle(list);
            pills.put(position, list);
            picked.put(position, new ArrayList<String>());
        }
        TextView hint = page.findViewById(R.id.txt_sentenceHint);
        if (getHint(position) == null)
            hint.setVisibility(View.GONE);
        else
            hint.setText(getHint(position));
        showPills(page, position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public final void showPills(final View page, final int position) {
        ChipGroup answerRow = page.findViewById(R.id.chips_answer);
        ChipGroup pillRow = page.findViewById(R.id.chips_pills);
        answerRow.removeAllViews();
        pillRow.removeAllViews();
        // chosen is the live list held in picked, so the listeners below change the page's state
        // directly.
        final ArrayList<String> chosen = picked.get(position);
        ArrayList<String> left = new ArrayList<>(pills.get(position));
        for (int i = 0; i < chosen.size(); i++) {
            // Removes one equal pill per pick, so repeated words work: pills "the cat the" with
            // "the" picked leave "cat" and one "the" in the bottom row.
            left.remove(chosen.get(i));
            final int index = i;
            addPill(answerRow, chosen.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An int index removes by position, so only this pill leaves the answer, even
                    // if the same word was picked twice.
                    chosen.remove(index);
                    changed(page, position);
                }
            });
        }
        for (final String pill : left) {
            addPill(pillRow, pill, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chosen.add(pill);
                    changed(page, position);
                }
            });
        }
    }

    public final void changed(View page, int position) {
        showPills(page, position);
        onAnswerChanged(TextUtils.join(" ", picked.get(position)), picked.get(position).size() == pills.get(position).size());
    }

    public final void addPill(ChipGroup row, String text, View.OnClickListener listener) {
        Chip chip = new Chip(activity);
        chip.setText(text);
        chip.setOnClickListener(listener);
        row.addView(chip);
    }
}

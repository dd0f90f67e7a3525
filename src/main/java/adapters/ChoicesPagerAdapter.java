package adapters;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;
import com.selnodex.mehdi.leitner.Pages.LeitnerReviewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Pattern;

import data.Word;
import data.WordQueries;
import io.realm.Realm;
import settings.AppSettings;

/**
 * One multiple-choice page per word: the question and four answers, the right one among three
 * others from the same test. Test types: 1 the example with the word blanked out, answered by the
 * word; 2 the Persian meaning, answered by the word; 3 the word, answered by its Persian meaning;
 * 4 the word, answered by its English meaning. An answer is counted once per page, moves the word
 * in the Leitner boxes as the chosen review mode says, and moves the test on.
 */
public class ChoicesPagerAdapter extends PagerAdapter {
    public final ArrayList<Word> words;
    public final ChoicesTestActivity activity;
    public final int testType;
    public final Realm realm;
    /** Page position -> its four choices, kept so a rebuilt page shows the same ones. */
    public final HashMap<Integer, ArrayList<Word>> choices = new HashMap<>();
    /** Page position -> the choice the user picked. */
    public final HashMap<Integer, Word> picked = new HashMap<>();

    public ChoicesPagerAdapter(ArrayList<Word> words, ChoicesTestActivity activity, int testType, Realm realm) {
        this.words = words;
        this.activity = activity;
        this.testType = testType;
        this.realm = realm;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = activity.getLayoutInflater().inflate(R.layout.item_choices_test, container, false);
        final Word word = words.get(position);
        TextView question = page.findViewById(R.id.txt_question);
        if (testType == 1)
            question.setText(plain(word.getExample()).replaceAll("(?i)" + Pattern.quote(word.getWord()), "_____"));
        else if (testType == 2)
            question.setText(plain(word.getMeaning()));
        else
            question.setText(word.getWord());

        if (!choices.containsKey(position)) {
            ArrayList<Word> list = new ArrayList<>();
            list.add(word);
            ArrayList<Word> others = new ArrayList<>(words);
            Collections.shuffle(others);
            for (Word other : others) {
                boolean repeated = false;
                for (Word w : list)
                    repeated |= answerOf(w).equals(answerOf(other));
                if (list.size() < 4 && !repeated)
                    list.add(other);
            }
            Collections.shuffle(list);
            choices.put(position, list);
        }

        final ArrayList<Button> buttons = new ArrayList<>();
        int[] ids = {R.id.btn_choice1, R.id.btn_choice2, R.id.btn_choice3, R.id.btn_choice4};
        for (int i = 0; i < ids.length; i++) {
            Button button = page.findViewById(ids[i]);
            buttons.add(button);
            if (i >= choices.get(position).size()) {
                button.setVisibility(View.GONE);
                continue;
            }
            final Word choice = choices.get(position).get(i);
            button.setText(answerOf(choice));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChoicesTestActivity.isPageChanging || picked.containsKey(position))
                        return;
                    picked.put(position, choice);
                    boolean right = choice == word;
                    if (right)
                        ChoicesTestActivity.correctCount++;
                    else
                        ChoicesTestActivity.wrongCount++;
                    moveInLeitner(word, right);
                    showAnswer(position, buttons);
                    ChoicesTestActivity.scheduleNextPage(1000);
                }
            });
        }
        showAnswer(position, buttons);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** After an answer the right choice turns green and a wrong pick red. */
    public final void showAnswer(int position, ArrayList<Button> buttons) {
        if (!picked.containsKey(position))
            return;
        for (int i = 0; i < choices.get(position).size(); i++) {
            Word choice = choices.get(position).get(i);
            if (choice == words.get(position))
                buttons.get(i).setBackgroundColor(Color.parseColor("#2AF598"));
            else if (choice == picked.get(position))
                buttons.get(i).setBackgroundColor(Color.parseColor("#FE2493"));
        }
    }

    /**
     * Review mode 0 leaves the boxes alone. In both other modes a right answer promotes the word as
     * an "easy" rating in the Leitner review does (LeitnerReviewActivity.promotedLevel);
     * in the hard mode a wrong answer also sends it back to box 0, due at once.
     */
    public final void moveInLeitner(Word word, boolean right) {
        int mode = AppSettings.reviewModeIndex;
        if (mode == 0 || (!right && mode == 1))
            return;
        int level = right ? LeitnerReviewActivity.promotedLevel(word.getLevel()) : 0;
        realm.beginTransaction();
        word.level = level;
        word.nextReviewTime = right ? (Long) WordQueries.levelDelays.get(level) : 0L;
        realm.commitTransaction();
        WordQueries.wordLevels.put(word.getId(), level);
    }

    public final String answerOf(Word word) {
        if (testType == 3)
            return plain(word.getMeaning());
        if (testType == 4)
            return plain(word.getEnglishMeaningHtml());
        return word.getWord();
    }

    public static String plain(String html) {
        return Html.fromHtml(Html.fromHtml(html).toString()).toString().replaceAll("\\<[^>]*>", "").trim();
    }
}

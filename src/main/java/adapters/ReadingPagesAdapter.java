/*
 * Builds every reading page in the constructor, in order, and hands the same views back from
 * instantiateItem, so the pager only attaches and detaches them. Building a page appends its play
 * image, seek ring, root view, titles, body and option views to ReadingTestActivity's static
 * lists, and registers the page's picks and submitted flag under its word id. A tap on a choice
 * updates both of those.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ReadingTestActivity;

import java.util.ArrayList;
import java.util.HashMap;

import data.Choice;
import data.Question;
import me.tankery.lib.circularseekbar.CircularSeekBar;
import model.AudioFiles;

/**
 * One page per reading: its play button and ring, title, text and questions. All pages are built
 * at once, so ReadingTestActivity's static lists hold one entry per page, in page order.
 */
public class ReadingPagesAdapter extends PagerAdapter {
    private final ReadingTestActivity activity;
    private final ArrayList<View> pageViews = new ArrayList<>();

    /**
     * pages is a raw list; each element is cast to AudioFiles, and its index is the page number
     * used for the lists below.
     */
    public ReadingPagesAdapter(ReadingTestActivity activity, ArrayList pages) {
        this.activity = activity;
        for (int i = 0; i < pages.size(); i++) {
            pageViews.add(buildPage(i, (AudioFiles) pages.get(i)));
        }
    }

    // The text size in sp for a font seek bar progress: 12 sp at 0, 24.5 sp at 100.
    public static float textSize(int progress) {
        // A progress of 40 gives 12 + 5 = 17 sp.
        return 12 + progress / 8f;
    }

    private View buildPage(int index, final AudioFiles page) {
        // Inflated with no parent, so the pager's own layout params apply when it is attached.
        View view = activity.getLayoutInflater().inflate(R.layout.reading_test_page, null, false);
        view.setTag("reading" + index);
        float size = textSize(ReadingTestActivity.fontSizeProgress);

        ImageView play = view.findViewById(R.id.img_readingPlay);
        CircularSeekBar ring = view.findViewById(R.id.circularSeekBar_reading);
        // Both calls keep the user from moving the ring.
        ring.setClickable(false);
        ring.setEnabled(false);
        if (!(Boolean) ReadingTestActivity.audioAvailable.get(index)) {
            // Only the play area is hidden; the image and ring are still added below, so the lists
            // keep one entry per page.
            view.findViewById(R.id.relative_readingPlay).setVisibility(View.GONE);
        }
        ReadingTestActivity.playImages.add(play);
        ReadingTestActivity.circularSeekBars.add(ring);
        ReadingTestActivity.readingViews.add(view);

        // The title is Persian only when the mode is on and the page has Persian, while the body
        // below follows the mode alone.
        boolean persian = activity.isPersianMode && page.hasPersian;
        // Both titles are stored for every page, whichever one is shown now.
        ReadingTestActivity.englishTitles.add("<b>Reading " + (index + 1) + "</b>");
        ReadingTestActivity.persianTitles.add("<b>متن " + (index + 1) + "</b>");
        TextView title = view.findViewById(R.id.txt_readingTitle);
        BaseActivity.applyHtmlText(title, (String) (persian ? ReadingTestActivity.persianTitles : ReadingTestActivity.englishTitles).get(index));
        ReadingTestActivity.titleViews.add(title);

        TextView body = view.findViewById(R.id.txt_readingBody);
        body.setText(G.localize(page.text, activity.isPersianMode ? "fa" : "en"));
        body.setTextSize(size);
        ReadingTestActivity.bodyViews.add(body);

        // The picks of this page, question id -> choice index. The page counts as submitted once
        // every question has a pick.
        final HashMap<Object, Integer> picks = new HashMap<>();
        ReadingTestActivity.selectedChoices.put(page.wordId, picks);
        ReadingTestActivity.pageSubmitted.put(page.wordId, Boolean.FALSE);

        LinearLayout questionBox = view.findViewById(R.id.linear_questionBoxGroup);
        for (int q = 0; q < page.subItems.size(); q++) {
            final Question question = page.subItems.get(q);
            TextView questionText = new TextView(activity);
            questionText.setText((q + 1) + ". " + question.text);
            questionText.setTextSize(size);
            questionBox.addView(questionText);
            // optionViews gets each question's text followed by its buttons, interleaved across
            // pages in build order.
            ReadingTestActivity.optionViews.add(questionText);

            // One RadioGroup per question lets only one of its choices be checked.
            RadioGroup group = new RadioGroup(activity);
            for (final Choice choice : question.choices) {
                RadioButton button = new RadioButton(activity);
                button.setText(choice.text);
                button.setTextSize(size);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keyed by question id, so a changed pick replaces the old one: with three
                        // questions, picking q1 and q2 gives 2 of 3 and not submitted, and picking
                        // q1 again keeps it at 2.
                        picks.put(question.id, choice.index);
                        ReadingTestActivity.pageSubmitted.put(page.wordId, picks.size() == page.subItems.size());
                    }
                });
                group.addView(button);
                ReadingTestActivity.optionViews.add(button);
            }
            questionBox.addView(group);
        }
        return view;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The stored view is added as it is, so its picks and checked buttons survive leaving the
        // page and coming back.
        container.addView(pageViews.get(position));
        return pageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

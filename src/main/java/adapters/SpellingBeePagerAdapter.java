/*
 * Lays out one row of letter boxes per word when the pager asks for that page, and stores the
 * boxes in SpellingBeeGameActivity.letterViews under the page position, where the activity can
 * reach them.
 */
package adapters;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.SpellingBeeGameActivity;

import data.Word;

import java.util.ArrayList;

/**
 * One spelling-bee page per word: an empty box per character, filled by the keyboard. A space is
 * a gap and a mark with no key (-) is shown from the start.
 */
public class SpellingBeePagerAdapter extends PagerAdapter {

    public ArrayList<Word> words;
    public SpellingBeeGameActivity activity;

    public SpellingBeePagerAdapter(ArrayList<Word> words, SpellingBeeGameActivity activity) {
        this.words = words;
        this.activity = activity;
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
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(activity);
        page.setGravity(Gravity.CENTER);
        page.setTag("page" + position);
        // Lowercased, trimmed and stripped of parentheses but not of their contents: "(Get) Up"
        // becomes "get up", six boxes with a gap in the middle.
        String word = words.get(position).getWord().toLowerCase().trim().replaceAll("[()]", "");
        ArrayList<TextView> boxes = new ArrayList<>();
        for (char c : word.toCharArray()) {
            TextView box = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_letter_box, page, false);
            if (c == ' ')
                box.setBackgroundColor(Color.TRANSPARENT);
            else if (!(c >= 'a' && c <= 'z') && c != '\'')
                box.setText("" + c);
            boxes.add(box);
            page.addView(box);
        }
        // Box i matches character i of the cleaned word, gaps and shown marks included.
        SpellingBeeGameActivity.letterViews.put(position, boxes);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

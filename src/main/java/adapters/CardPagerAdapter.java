/*
 * Supplies ViewPager pages for word cards, inflating a new item_card for each position and
 * removing it on destroy. The page view is itself the key object returned from instantiateItem.
 * Which meanings and example show depends on AppSettings flags read when the page is created. A
 * settings change therefore only reaches pages created afterwards.
 */
package adapters;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import java.util.List;

import data.Word;
import io.realm.Realm;
import settings.AppSettings;

/**
 * One word card per page: the word and its phonetics on the front; the flip button shows the back
 * with the meanings and the example the settings allow. The speak icon says the word. Each page
 * is tagged "cardView" + its position.
 */
public class CardPagerAdapter extends PagerAdapter {
    private final List<Word> words;
    private final BaseActivity activity;
    private final Realm realm;

    public CardPagerAdapter(List<Word> words, BaseActivity activity, Realm realm) {
        this.words = words;
        this.activity = activity;
        this.realm = realm;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page itself, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Word word = words.get(position);
        View page = LayoutInflater.from(activity).inflate(R.layout.item_card, container, false);
        // The tag lets the page for a position be found by tag.
        page.setTag("cardView" + position);
        ((TextView) page.findViewById(R.id.txt_cardWord)).setText(word.getWord());
        // Phonetics have no setting; they hide only when empty.
        setHtml(page, R.id.txt_cardPhonetic, word.getPhonetic(), true);
        setHtml(page, R.id.txt_cardMeaning, word.getMeaning(), AppSettings.isPersianMeaningVisible);
        setHtml(page, R.id.txt_cardEnglishMeaning, word.getEnglishMeaningHtml(), AppSettings.isEnglishMeaningVisible);
        setHtml(page, R.id.txt_cardExample, word.getExample(), AppSettings.isShowExamplesVisible);

        final View back = page.findViewById(R.id.linear_cardBack);
        page.findViewById(R.id.btn_flipCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flip toggles from whatever visibility the back currently has.
                back.setVisibility(back.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        page.findViewById(R.id.img_backSpeak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity.speakDelayed(word.getWord());
            }
        });
        // The page must be in the container before it is returned as its key.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so it can be removed directly.
        container.removeView((View) object);
    }

    /**
     * Shows the HTML text when it is allowed and not empty ("null" counts as empty).
     */
    private static void setHtml(View page, int id, String html, boolean visible) {
        TextView view = page.findViewById(id);
        // Both an empty string and the literal text "null" hide the view.
        if (visible && html != null && !html.equals("") && !html.equals("null")) {
            view.setText(Html.fromHtml(html));
        } else {
            view.setVisibility(View.GONE);
        }
    }
}

package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.PronunciationTestActivity;

import java.util.ArrayList;

import data.Word;

/**
 * One page per phrase of the pronunciation test: the phrase in a WebView whose words open their
 * word card when tapped, and a line for the words last heard. Both are tagged with the position,
 * as the screen finds them by tag to colour the heard words.
 */
public class PronunciationPagerAdapter extends PagerAdapter {
    public final ArrayList<Word> words;
    public final PronunciationTestActivity activity;

    public PronunciationPagerAdapter(ArrayList<Word> words, PronunciationTestActivity activity) {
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
        View page = activity.getLayoutInflater().inflate(R.layout.item_pronunciation_test, container, false);
        WebView webView = page.findViewById(R.id.web_phrase);
        webView.setTag("web_phrase_" + position);
        TextView lastPronounced = page.findViewById(R.id.txt_lastPronounced);
        lastPronounced.setTag("txt_lastPronounced_" + position);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(activity.new WordPopupBridge(), "Android");
        // G.markup puts every word in its own span, so a tapped span is a word.
        String html = "<body style='color:#0000ff;font-size:18px;'>" + activity.phraseHtml.get(position).replaceAll("&nbsp;", " ") + "</body>"
                + "<script>document.body.onclick = function(e){ if (e.target.tagName == 'SPAN') Android.showWordPopUp(e.target.innerText); };</script>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

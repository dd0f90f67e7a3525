/*
 * Feeds the pill test with the translate screen's expected answers and writes the answer built so
 * far into that screen's static typedAnswer and allWordsUsed fields.
 */
package adapters;

import com.selnodex.mehdi.leitner.Pages.TranslateSentencePToETestActivity;

import java.util.ArrayList;

import data.Word;

/**
 * Pages of the translate test: the sentence's Persian translation above the pills of its English
 * words.
 */
public class SentenceTestAdapter extends PillPagerAdapter {

    public SentenceTestAdapter(ArrayList<Word> words, TranslateSentencePToETestActivity activity) {
        super(words, activity);
    }

    @Override
    public String getAnswer(int position) {
        // expectedAnswers needs an entry for each page position before the pager builds that page.
        return TranslateSentencePToETestActivity.expectedAnswers.get(position);
    }

    @Override
    public String getHint(int position) {
        return ChoicesPagerAdapter.plain(words.get(position).getSentenceTranslation());
    }

    @Override
    public void onAnswerChanged(String answer, boolean allWordsUsed) {
        TranslateSentencePToETestActivity.typedAnswer = answer;
        TranslateSentencePToETestActivity.allWordsUsed = allWordsUsed;
    }
}

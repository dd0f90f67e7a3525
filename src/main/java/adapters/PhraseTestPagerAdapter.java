package adapters;

import com.selnodex.mehdi.leitner.Pages.ListenAndReorderPhraseTestActivity;

import java.util.ArrayList;

import data.Word;

/**
 * Pages of the listening test: the phrase is only heard, so a page shows just its pills.
 */
public class PhraseTestPagerAdapter extends PillPagerAdapter {

    public PhraseTestPagerAdapter(ArrayList<Word> words, ListenAndReorderPhraseTestActivity activity) {
        super(words, activity);
    }

    @Override
    public String getAnswer(int position) {
        return (String) ListenAndReorderPhraseTestActivity.correctAnswers.get(position);
    }

    @Override
    public String getHint(int position) {
        return null;
    }

    @Override
    public void onAnswerChanged(String answer, boolean allWordsUsed) {
        ListenAndReorderPhraseTestActivity.userAnswer = answer;
        ListenAndReorderPhraseTestActivity.allWordsUsed = allWordsUsed;
    }
}

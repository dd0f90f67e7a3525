/*
 * Builds each lesson question page on demand from the activity's question list, laying out a view
 * set per content type and hooking up the input that records the answer. Option taps, definition
 * taps and edits of the answer box write the activity's static fields and switch its continue
 * button through setContinueButtonState. Once shouldAdvance is set, option taps and typing change
 * nothing. Type 11 pages also leave their HTML and their WebView in the activity's maps under the
 * page position.
 */
package adapters;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.CategoryProgress;

/**
 * One page per lesson question (LearnEnglishTestActivity.questions), drawn by its content type.
 * What the user answers goes into the static answer fields the activity checks: currentSentence
 * (types 1, 8, 9), typedAnswer (the chosen option's position, type 3), userAnswer (types 6, 7, 10)
 * and spokenText (type 11); then the continue button is enabled.
 */
public class QuestionPagerAdapter extends PagerAdapter {
    // hides the highlighted answer of a type 11 phrase; a tapped or selected word opens its card
    private static final String PHRASE_SCRIPT = "<script>var u=document.getElementsByTagName('u');"
            + "for(var i=0;i<u.length;i++)u[i].innerHTML='____';"
            + "document.onclick=function(){var s=String(window.getSelection()).trim();if(s)Android.showWordPopUp(s);};</script>";

    private final LearnEnglishTestActivity activity;

    public QuestionPagerAdapter(LearnEnglishTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // The count reads the static list each time, so a change to questions shows once the pager
        // is told its data changed.
        return LearnEnglishTestActivity.questions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are inflated per position and not cached, so destroyItem drops them and the next
        // instantiateItem builds them again with fresh listeners.
        View page = activity.getLayoutInflater().inflate(R.layout.item_learn_english_question, container, false);
        page.setTag("question" + position);
        final CategoryProgress.ProgressItem item = LearnEnglishTestActivity.questions.get(position);
        TextView questionText = (TextView) page.findViewById(R.id.txt_question);
        LinearLayout options = (LinearLayout) page.findViewById(R.id.linear_options);
        EditText answerEdit = (EditText) page.findViewById(R.id.edit_answer);

        // A content type not listed here leaves the page with only its inflated layout.
        switch (item.contentType) {
            case 1:
                page.findViewById(R.id.img_speakFillInTheBlanks).setVisibility(View.VISIBLE);
                questionText.setText(item.getFillQuestion().sentence);
                watchAnswer(answerEdit, item);
                break;
            case 2:
                questionText.setVisibility(View.GONE);
                // Type 2 shows every definition of the item as a tappable row, with no question
                // text.
                for (CategoryProgress.Definition definition : item.definitions)
                    addDefinition(options, definition);
                break;
            case 3:
                page.findViewById(R.id.img_speakChoices).setVisibility(View.VISIBLE);
                questionText.setText(item.choiceQuestion.question);
                addOptions(options, item.choiceQuestion.options);
                break;
            case 4:
            case 5:
                // the phrase to say; PronounceClickListener turns the heard words green
                questionText.setTag("txt_pronounce" + position);
                // The phrase is rebuilt from the activity's word split for this position, joined
                // with single spaces; a non-empty phonetic form gets a row of its own below it.
                questionText.setText(TextUtils.join(" ", (List) activity.wordSplitsMap.get(position)));
                String phonetic = (String) activity.phonetics.get(position);
                if (!phonetic.equals(""))
                    newRow(options, phonetic);
                break;
            case 7:
            case 9:
                page.findViewById(R.id.img_speak).setVisibility(View.VISIBLE);
                page.findViewById(R.id.img_slowSpeak).setVisibility(View.VISIBLE);
                // the sentence is heard; the rest is as for 6 and 8
            case 6:
            case 8:
                questionText.setText(item.matchItem.translation);
                watchAnswer(answerEdit, item);
                break;
            case 10:
                questionText.setText(item.sentenceItem.translation);
                watchAnswer(answerEdit, item);
                break;
            case 11:
                questionText.setVisibility(View.GONE);
                WebView webView = (WebView) page.findViewById(R.id.web_phrase);
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.addJavascriptInterface(activity.new WordPopUpBridge(), "Android");
                // Blanks are highlighted first, then PHRASE_SCRIPT replaces each underlined part
                // with '____'; the full HTML and the WebView are stored by position in the
                // activity's static maps.
                String html = "<html><body>" + LearnEnglishTestActivity.highlightBlanks(item.wordItem.text) + PHRASE_SCRIPT + "</body></html>";
                LearnEnglishTestActivity.htmlContents.put(position, html);
                LearnEnglishTestActivity.webViews.put(position, webView);
                // A null base URL loads the string itself as the page, read as UTF-8.
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                watchAnswer(answerEdit, item);
                break;
        }
        container.addView(page);
        return page;
    }

    /** Every word of the lesson with its meaning; tapping one speaks it and lets the user go on. */
    private void addDefinition(LinearLayout options, final CategoryProgress.Definition definition) {
        TextView row = newRow(options, definition.word + " : " + definition.definition);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaking and enabling the continue button happen on every tap, not only the
                // first; no answer field is written for type 2.
                BaseActivity.speakDelayed(definition.word);
                LearnEnglishTestActivity.setContinueButtonState(true);
            }
        });
    }

    /** The options in random order; the chosen one's position in the question is the answer. */
    private void addOptions(final LinearLayout options, List<CategoryProgress.ChoiceOption> choices) {
        // Positions are shuffled rather than the options, so each row still knows its index in the
        // question.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < choices.size(); i++)
            order.add(i);
        Collections.shuffle(order);
        for (final int index : order) {
            newRow(options, choices.get(index).text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LearnEnglishTestActivity.shouldAdvance)
                        return;
                    // Every row is reset before the tapped one is marked, so only one option looks
                    // selected.
                    for (int i = 0; i < options.getChildCount(); i++)
                        options.getChildAt(i).setBackgroundResource(R.color.learn_english_option);
                    view.setBackgroundResource(R.color.learn_english_option_selected);
                    // The stored answer is the original index: with options A, B, C shown as C, A,
                    // B, tapping the first row stores "2".
                    LearnEnglishTestActivity.typedAnswer = "" + index;
                    LearnEnglishTestActivity.setContinueButtonState(true);
                }
            });
        }
    }

    /**
     * setTextSize takes sp here, while the padding and margins are pixels.
     */
    private TextView newRow(LinearLayout options, String text) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setTextSize(18f);
        row.setPadding(24, 24, 24, 24);
        row.setBackgroundResource(R.color.learn_english_option);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Rows fill the width with 8 px above and below each, so neighbouring rows are 16 px
        // apart.
        params.setMargins(0, 8, 0, 8);
        options.addView(row, params);
        return row;
    }

    /** Typed answers: the words of a blank, a sentence, or the hidden part of a phrase. */
    private void watchAnswer(EditText answerEdit, final CategoryProgress.ProgressItem item) {
        answerEdit.setVisibility(View.VISIBLE);
        // Each build inflates a new EditText, so a page has one watcher even when it is rebuilt.
        answerEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checked on every edit, so text typed after shouldAdvance is set changes no
                // answer and leaves the button as it was.
                if (LearnEnglishTestActivity.shouldAdvance)
                    return;
                // Trimmed before any use, so spaces alone count as no answer.
                String text = editable.toString().trim();
                switch (item.contentType) {
                    case 1:
                    case 8:
                    case 9:
                        LearnEnglishTestActivity.currentSentence = text;
                        break;
                    case 11:
                        // the typed words stand in for everything from the first "((" to the last "))"
                        String phrase = item.wordItem.text;
                        int start = phrase.indexOf("((");
                        int end = phrase.lastIndexOf("))");
                        // With phrase "I ((am)) here" and text "am", start is 2 and end is 6, so
                        // spokenText is "I " + "am" + " here"; with no "((", or a "))" only before
                        // it, the typed text is used alone.
                        LearnEnglishTestActivity.spokenText = start < 0 || end < start ? text
                                : phrase.substring(0, start) + text + phrase.substring(end + 2);
                        break;
                    default:
                        // compared with the answer's cleaned form, so punctuation does not count
                        LearnEnglishTestActivity.userAnswer = G.cleanAnswer(text);
                }
                // The button follows the text on each edit, so clearing the box disables it again.
                LearnEnglishTestActivity.setContinueButtonState(text.length() > 0);
            }
        });
    }
}

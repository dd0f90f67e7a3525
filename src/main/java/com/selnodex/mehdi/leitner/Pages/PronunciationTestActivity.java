/*
 * Runs a spoken pronunciation quiz. Each shuffled example sentence gets a ViewPager page, the user
 * speaks it through Android's SpeechRecognizer, and each heard word is struck off that page's
 * remaining-token list and turned green in its WebView. Setup fills words, remainingWords and
 * phraseHtml under the same integer keys, and the page listener keeps currentPosition in step so
 * recognition results update the entries for the visible page. A page is marked complete in
 * resultMap once every token has been heard, which posts an AdvanceRunnable. close() tallies
 * resultMap into the shared chart fields and opens PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.utils.ColorTemplate;

import handlers.AdvanceRunnable;
import handlers.CancelListener;
import handlers.FinishClickListener;

import data.Word;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import settings.AppSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.mikephil.charting.data.PieEntry;

import adapters.PronunciationPagerAdapter;

public class PronunciationTestActivity extends BaseActivity {

    public SparkButton microphoneButton;
    public LinearLayout sparkBackground, micBackground;
    public ImageView microphoneIcon;

    /**
     * Stays null until onResume creates it; onPause and close() destroy it, so it is only usable
     * between a resume and the next pause.
     */
    public SpeechRecognizer speechRecognizer = null;

    /**
     * Sentences under test, in shuffled order; the same list is handed to the pager adapter, so a
     * page position is also an index into this list.
     */
    public ArrayList<Word> words = new ArrayList<>();
    /**
     * Keyed by index into words: the lowercase tokens of that sentence not yet heard. onResults
     * removes entries in place, and an empty list means the sentence is complete.
     */
    public HashMap<Integer, ArrayList<String>> remainingWords = new HashMap<>();
    /**
     * Keyed by index into words: the sentence markup. Each heard word rewrites its first plain
     * span to a green one, so highlights build up across attempts.
     */
    public HashMap<Integer, String> phraseHtml = new HashMap<>();
    /**
     * Updated by onPageSelected. It picks which remainingWords, phraseHtml and resultMap entries a
     * recognition result touches.
     */
    public int currentPosition = 0;

    /**
     * Set once the last page is selected; nothing in this class clears it.
     */
    public boolean lastPage = false;
    public TextView txtContinue, txtCompletedWords;
    public ProgressBar progressBar;

    /**
     * Holds only pages that got at least one recognition result. Each result first writes false,
     * and a full match later overwrites it with true.
     */
    public HashMap<Integer, Boolean> resultMap = new HashMap<>();
    /**
     * Filled only by close() from resultMap; they are never reset here, so each call adds to
     * earlier totals.
     */
    public int correct = 0, inCorrect = 0;
    /**
     * Guards against posting more than one advance. Both skip and a completed sentence set it
     * before posting.
     */
    public boolean next = false;
    public PronunciationPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public ImageView img_noWifi;

    /**
     * Rebuilt on each pronounce tap; onEndOfSpeech dismisses it if it is still showing.
     */
    public AlertDialog pronounceDialog;
    @Override
    public final void onNetworkConnected() {
        // Read by the pronounce click handler, which refuses to start recognition while this is
        // false.
        isNetworkConnected = true;
        img_noWifi.setVisibility(View.INVISIBLE);
    }
    @Override
    public final void onNetworkDisconnected() {
        isNetworkConnected = false;
        img_noWifi.setVisibility(View.VISIBLE);
    }
    @Override
    public final void onSetupHook() {

        // Fresh collections, so a repeated setup does not append to earlier data.
        words = new ArrayList<>();
        remainingWords = new HashMap<>();
        phraseHtml = new HashMap<>();
        for (Word word : WordQueries.allWords) {
            // Words whose sentence is the literal text "null" have no usable sentence and are left
            // out.
            if (!word.getSentence().equals("null")) {
                words.add(word);
            }
        }

        // With no sentences there is nothing to test, so the activity finishes.
        if (words.size() == 0)
            finish();

        Collections.shuffle(words);

        // Counts in the same order as the shuffled words list, so each key matches the page
        // position the adapter gives that word.
        int index = 0;
        for (Word word : words) {
            String phrase = word.getSentence();

            ArrayList<String> wordTokens = new ArrayList<>();
            // The sentence is normalised by G.formatText and G.cleanAnswer and then split on
            // single spaces; these tokens are the targets that heard words must match.
            String[] tokens = G.cleanAnswer(G.formatText(phrase, false)).split(" ");
            for (String token : tokens) {
                wordTokens.add(token);
            }
            // Lowercased because recognised tokens are also lowercased before they are compared.
            ArrayList<String> phraseLowercase = new ArrayList<>();
            for (String value : wordTokens)
                phraseLowercase.add(value.toLowerCase());

            remainingWords.put(index, phraseLowercase);

            // Built from the lowercased sentence so its span text can match the lowercase heard
            // tokens in onResults.
            String html = G.markup(G.formatText(word.getSentence().toLowerCase(), false));
            phraseHtml.put(index++, html);
        }
    }

    // Views
    public void close(View view) {

        // Stops any recognition still running before the activity leaves.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }

        // With no results at all the activity just finishes; otherwise each stored true adds to
        // correct and each false adds to inCorrect.
        if (resultMap.size() > 0) {
            Iterator it = resultMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                Boolean value = (Boolean) pair.getValue();
                if (value)
                    correct++;
                else
                    inCorrect++;
            }

            // Fills the static chart fields on BaseActivity that PieChartActivity reads. A slice
            // is added only for a nonzero count, so a run with every page correct shows one slice.
            if (correct > 0 || inCorrect > 0) {

                BaseActivity.chartEntries.clear();
                BaseActivity.chartColors.clear();
                if (correct > 0) {
                    BaseActivity.chartEntries.add(new PieEntry(correct, BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_correct)));
                    // Same green the WebView uses for heard words.
                    BaseActivity.chartColors.add(ColorTemplate.rgb("#" + "2AF598"));
                }

                if (inCorrect > 0) {
                    BaseActivity.chartEntries.add(new PieEntry((inCorrect), BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_label_incomplete)));
                    BaseActivity.chartColors.add(ColorTemplate.rgb("#" + "FE2493"));
                }
                BaseActivity.chartLabel = "";
                BaseActivity.chartCaption = BaseActivity.getLocalizedString(this, R.string.activity_chart_pie_chart_result_text);
                startActivity(new Intent(this, PieChartActivity.class));
                finish();
            }

        } else {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_spelling_test);

        linearToolbar.setVisibility(LinearLayout.GONE);

        img_noWifi = (ImageView) findViewById(R.id.img_noWifi);

        progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
        // Max is the sentence count; onPageSelected sets progress to position + 1, so the first
        // page shows 1 of words.size().
        progressBar.setMax(words.size());

        txtContinue = (TextView) findViewById(R.id.txt_continue);

        txtCompletedWords = (TextView) findViewById(R.id.txt_completedWords);
        txtCompletedWords.setText("1/" + words.size());

        LinearLayout linearSkip = (LinearLayout) findViewById(R.id.linear_skip);
        linearSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting with zero delay runs the advance after this click has returned. The flag
                // stops a second tap from posting another one.
                if (!next) {
                    next = true;
                    new Handler().postDelayed(new AdvanceRunnable(PronunciationTestActivity.this), 0);
                }
            }
        });

        microphoneButton = (SparkButton) findViewById(R.id.sparkButton_microphone);
        // The SparkButton is display only; taps are handled by relativePronounce, and this button
        // just shows ready, listening or error states.
        microphoneButton.setClickable(false);
        microphoneButton.setEnabled(false);
        microphoneButton.setAnimationSpeed(2F);
        sparkBackground = (LinearLayout) findViewById(R.id.linear_sparkBackground);
        micBackground = (LinearLayout) findViewById(R.id.linear_micBackground);
        microphoneIcon = (ImageView) findViewById(R.id.img_microphone);

        RelativeLayout relativePronounce = (RelativeLayout) findViewById(R.id.relative_pronounce);
        relativePronounce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Internet access
                if (!isNetworkConnected)
                    Toast.makeText(getApplicationContext(), BaseActivity.getLocalizedString(G.context, R.string.activity_base_no_internet_access), Toast.LENGTH_SHORT).show();

                // Three cases: offline shows a toast; online without speech support shows the
                // Google app dialog; online with speech support starts listening.
                if (!BaseActivity.isSpeechAvailable && isNetworkConnected)
                    showGoogleAppDialog();
                if (BaseActivity.isSpeechAvailable && isNetworkConnected) {

                    microphoneButton.setChecked(false);
                    microphoneButton.playAnimation();
                    sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                    checkRecordPermission();

                    micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);

                    // A new bottom-anchored dialog is made for each attempt; its finish button and
                    // cancel action hand control to FinishClickListener and CancelListener.
                    pronounceDialog = new AlertDialog.Builder(PronunciationTestActivity.this).create();
                    ViewGroup dialogLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.dialog_pronounce, null, false);

                    pronounceDialog.setView(dialogLayout);
                    pronounceDialog.getWindow().setGravity(Gravity.BOTTOM);
                    pronounceDialog.getWindow().setDimAmount(0.3f);

                    Button btnFinishPronunciation = (Button) dialogLayout.findViewById(R.id.btn_finishPronunciation);
                    btnFinishPronunciation.setOnClickListener(new FinishClickListener(PronunciationTestActivity.this));

                    pronounceDialog.show();
                    pronounceDialog.setOnCancelListener(new CancelListener(PronunciationTestActivity.this));

                    // Uses the recognizerIntent built in onResume, so the language from
                    // AppSettings.speechLanguage at resume time applies.
                    speechRecognizer.startListening(recognizerIntent);
                    speechRecognizer.setRecognitionListener(new RecognitionListener() {
                        @Override
                        public void onReadyForSpeech(Bundle bundle) {
                        }

                        @Override
                        public void onBeginningOfSpeech() {
                        }

                        @Override
                        public void onRmsChanged(float v) {
                        }

                        @Override
                        public void onBufferReceived(byte[] bytes) {
                        }

                        @Override
                        public void onEndOfSpeech() {

                            if (pronounceDialog.isShowing())
                                pronounceDialog.dismiss();
                        }

                        @Override
                        public void onError(int i) {

                            // Any recognizer error switches the button to the deaf icon with red
                            // backgrounds; the page state and resultMap are left unchanged.
                            microphoneButton.setActiveImage(R.drawable.ic_deaf_white);
                            microphoneButton.setChecked(true);
                            microphoneButton.playAnimation();
                            sparkBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                            micBackground.setBackgroundResource(R.drawable.bg_red_gradient_round_button);
                        }

                        @Override
                        public void onResults(Bundle bundle) {

                            // Marks the page as attempted before checking the result, so a page
                            // heard only in part counts as incorrect in close().
                            resultMap.put(currentPosition, false);

                            ArrayList<String> data = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                            ArrayList<String> result = new ArrayList<>();
                            // Every alternative the recognizer returns is split and pooled, so a
                            // word found in any alternative can match. Extra spellings are added
                            // so common mishearings still match. For example, "cats" adds both
                            // "cats" and "cat's", "your" adds "you're", and "he's" and "his" each
                            // add the other.
                            for (String match : data) {
                                String[] phraseTokens = match.split(" ");
                                for (String token : phraseTokens) {
                                    result.add(token.toLowerCase());

                                    if (token.endsWith("s") && !token.endsWith("'s"))
                                        result.add(token.substring(0, token.length() - 1) + "'s");
                                    if (token.equals("your"))
                                        result.add("you're");
                                    if (token.equals("he's"))
                                        result.add("his");
                                    if (token.equals("his"))
                                        result.add("he's");
                                }
                            }

                            if (result.size() > 0) {

                                // The list itself is changed by the remove calls below, so
                                // progress on a sentence carries over between attempts.
                                ArrayList<String> remainingTokens = remainingWords.get(currentPosition);

                                try {
                                    // Views carry tags built from the page position, and the
                                    // offscreen limit of 2 keeps nearby pages alive so
                                    // findViewWithTag can reach them. The substring strips the
                                    // brackets of ArrayList.toString(), for example "[the, cat]"
                                    // becomes "the, cat".
                                    TextView txtLastPronounced = (TextView) viewPager.findViewWithTag("txt_lastPronounced_" + currentPosition);
                                    if (txtLastPronounced != null)
                                        txtLastPronounced.setText(result.toString().substring(1, result.toString().length() - 1));
                                } catch (Exception e) {
                                }


                                for (String pronouncedWord : result) {

                                    // remove(Object) drops only one occurrence. For tokens [the,
                                    // cat, the] and heard "the cat", the list is left as [the].
                                    if (remainingTokens.contains(pronouncedWord))
                                        remainingTokens.remove(pronouncedWord);

                                    String phraseMarkup = phraseHtml.get(currentPosition);
                                    String heardWordSpan = "<span>" + pronouncedWord + "</span>";
                                    // Both pattern and replacement are quoted so apostrophes or
                                    // regex symbols in a word are taken literally. Only the first
                                    // bare span changes, and a coloured span no longer matches, so
                                    // hearing a word again colours its next occurrence.
                                    phraseMarkup = phraseMarkup.replaceFirst(Pattern.quote(heardWordSpan), Matcher.quoteReplacement("<span style='color:#2AF598;'>" + pronouncedWord + "</span>"));
                                    phraseHtml.put(currentPosition, phraseMarkup);

                                    // Init Webview
                                    WebView webViewPhrase = (WebView) viewPager.findViewWithTag("web_phrase_" + currentPosition);

                                    if (webViewPhrase != null) {
                                        String html = phraseMarkup;

                                        // The sentence text is blue by default, and heard words
                                        // override it with green inline spans.
                                        html = "<body style='color:#0000ff;font-size:18px;'>" + html + "</body>";

                                        html = html.replaceAll("&nbsp;", " ");

                                        // The script reports a word to the Java bridge in two
                                        // ways. It polls every 100 ms for a text selection, sends
                                        // it once and clears it after 200 ms. On a tap, getWord1
                                        // splits the tapped text node into one node per word,
                                        // finds the word under the tap, strips spaces and . , ! ?,
                                        // and sends it.
                                        html = "<webView_container>" + html + "</webView_container>" + "<script>\n" +
                                                "    var text='';\n" +
                                                "    setInterval(function(){\n" +
                                                "        if(window.getSelection().toString() && text==''){\n" +
                                                "            text=window.getSelection().toString();console.log(text);\n" +
                                                "            Android.showWordPopUp(text);\n" +
                                                "                setTimeout(function(){\n" +
                                                "                    window.getSelection().removeAllRanges();\n" +
                                                "                    text = '';\n" +
                                                "                }, 200);\n" +
                                                "            }\n" +
                                                "        }, 100);\n" +
                                                "function getWord1(e) {\n" +
                                                "  var target = e.explicitOriginalTarget || e.target;\n" +
                                                "  var rect;  var i;  var range = document.createRange();\n" +
                                                "  if (target.nodeType !== 3) {\n" +
                                                "    var children = target.childNodes;\n" +
                                                "    i = 0;\n" +
                                                "    while (i < children.length) {\n" +
                                                "      range.selectNode(children[i]);\n" +
                                                "      rect = range.getBoundingClientRect();\n" +
                                                "      if (rect.left <= e.clientX && rect.right >= e.clientX &&\n" +
                                                "        rect.top <= e.clientY && rect.bottom >= e.clientY) {\n" +
                                                "        target = children[i];\n" +
                                                "        break;\n" +
                                                "      }\n" +
                                                "      i++;\n" +
                                                "    }\n" +
                                                "  }" +
                                                "  if (target.nodeType !== 3) {\n" +
                                                "    return '';\n" +
                                                "  }" +
                                                "  var words = target.nodeValue.split(' ');\n" +
                                                "  var textNode;" +
                                                "  var newText;\n" +
                                                "  var i = 0;" +
                                                "  while (i < words.length) {\n" +
                                                "    textNode = document.createTextNode((i ? ' ' : '') + words[i]);\n" +
                                                "    newText = words.slice(i + 1);\n" +
                                                "    target.nodeValue = newText.length ? (' ' + newText.join(' ')) : '';\n" +
                                                "    target.parentNode.insertBefore(textNode, target);\n" +
                                                "    range.selectNode(textNode);\n" +
                                                "    rect = range.getBoundingClientRect();\n" +
                                                "    if (rect.left <= e.clientX && rect.right >= e.clientX && rect.top <= e.clientY && rect.bottom >= e.clientY) {\n" +
                                                "      return words[i];\n" +
                                                "    }\n" +
                                                "    i++;\n" +
                                                "  };" +
                                                "   }\n" +
                                                "document.body.onclick = function(e){\n" +
                                                "  var word = getWord1(e).toLowerCase();" +
                                                "  word = word.replace(/&nbsp;/g,\"\");\n" +
                                                "  word = word.replace(/\\s+/g,\"\");\n" +
                                                "  word = word.replace(/\\./g, \"\");\n" +
                                                "  word = word.replace(/\\,/g, \"\");\n" +
                                                "  word = word.replace(/\\!/g, \"\");\n" +
                                                "  word = word.replace(/\\?/g, \"\");\n" +
                                                "  Android.showWordPopUp(word);\n" +
                                                "  };\n" +
                                                "</script>";

                                        webViewPhrase.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                                        webViewPhrase.getSettings().setJavaScriptEnabled(true);
                                        webViewPhrase.setWebChromeClient(new WebChromeClient());

                                        // Registers WordPopupBridge under the name "Android",
                                        // which the script calls as Android.showWordPopUp.
                                        webViewPhrase.addJavascriptInterface(new WordPopupBridge(), "Android");
                                    }
                                }

                                // Show Result
                                if (remainingTokens.size() == 0) {

                                    resultMap.put(currentPosition, true);

                                    if (!next) {
                                        next = true;
                                        new Handler().postDelayed(new AdvanceRunnable(PronunciationTestActivity.this), 1000);
                                    }
                                }

                            } else {

                                // An empty result puts the button back into its ready colours
                                // without changing the page state.
                                microphoneButton.setChecked(false);
                                microphoneButton.playAnimation();
                                sparkBackground.setBackgroundResource(R.drawable.bg_green_gradient_round_button);
                                micBackground.setBackgroundResource(R.drawable.bg_blue_gradient_round_button);
                            }
                        }

                        @Override
                        public void onPartialResults(Bundle bundle) {
                        }

                        @Override
                        public void onEvent(int i, Bundle bundle) {
                        }
                    });
                }
            }
        });

        pagerAdapter = new PronunciationPagerAdapter(words, PronunciationTestActivity.this);
        viewPager = (ViewPager) findViewById(R.id.viewPager_pronounciation_test);
        viewPager.setAdapter(pagerAdapter);
        // Keeps two pages on each side in memory so the tagged views of the current page exist
        // when results arrive.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Move Progressbar
                progressBar.setProgress(position + 1);
                // Pages are numbered from 1 on screen but keyed from 0 in the maps.
                txtCompletedWords.setText((position + 1) + "/" + words.size());

                // Check last item
                if (viewPager.getAdapter().getCount() - 1 == position) {

                    lastPage = true;
                    txtContinue.setText(BaseActivity.getLocalizedString(G.context, R.string.btn_end_test));
                }

                // Set last, after the display updates; later recognition results go to this page's
                // entries.
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    // Lifecycle
    @Override
    public final void onPause() {
        super.onPause();
        // onResume makes the next recognizer.
        if (speechRecognizer != null)
            speechRecognizer.destroy();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Availability is checked before the icon is chosen below, so the icon matches the current
        // state. The recognizer and intent are rebuilt on every resume; onPause and close()
        // destroy the recognizer.
        checkSpeechRecognition();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        // Uses the web search language model and the language held in AppSettings.speechLanguage
        // when the activity resumes.
        recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.speechLanguage);

        if (!BaseActivity.isSpeechAvailable)
            microphoneIcon.setImageResource(R.drawable.ic_microphone_disabled);
        else
            microphoneIcon.setImageResource(R.drawable.ic_microphone);
    }
}

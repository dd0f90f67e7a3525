/*
 * Reads one Word through the fragment's Realm when the view is created, speaks it, and lays out
 * its level badge, meaning and phonetic. A word with no stored meaning gets its English-meaning
 * HTML in a WebView whose script reports selected or tapped words to JsWordLookupBridge. The
 * bridge resolves the word, trying "ies"-to-"y" or suffix stripping when there is no exact match,
 * writes the id to WordQueries.currentWordId and opens WordReviewActivity. The add icon moves a
 * level -1 word to level 0 when isInLeitner was true, and otherwise opens a dialog whose confirm
 * button goes to BuyBookConfirmListener.
 */
package app.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.WordReviewActivity;
import com.selnodex.mehdi.leitner.Pages.WordSearchActivity;

import data.Book;
import data.Word;
import data.WordQueries;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

/**
 * Bottom sheet for the word whose id is WordQueries.currentWordId: text, Leitner level, meaning,
 * phonetic and an add-to-Leitner button. The Realm obtained in onCreateView is used by the click
 * listeners and closed in onDestroy().
 */
public class WordCardBottomSheet extends BottomSheetDialogFragment {

    public TextView wordText;
    public WebView phoneticWebView;
    public WebView meaningWebView;
    public TextView meaningText;
    /**
     * Bound in onCreateView; the add icon's click later switches levelText, plusIcon and
     * checkMarkIcon.
     */
    public TextView levelText;
    public ImageView addToLeitnerIcon;
    public ImageView plusIcon, checkMarkIcon;
    /**
     * Set once in onCreateView from WordQueries.isInLeitner and read by the add icon's click; a
     * level change made there does not update it.
     */
    public boolean inLeitner = false;
    /**
     * Owns the managed Word the listeners keep using, so it stays open from onCreateView until
     * onDestroy.
     */
    public Realm realm;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public WordCardBottomSheet() {
        // Required empty public constructor
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Only when the tag equals "wordSearchBottomSheet" is WordSearchActivity.bottomSheetShowing
        // cleared; other hosts leave that flag alone.
        if (getTag().equals("wordSearchBottomSheet"))
            WordSearchActivity.bottomSheetShowing = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        realm = Realm.getDefaultInstance();
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.word_card_bottom_sheet_dialog, container, false);

        wordText = rootView.findViewById(R.id.txt_word);
        RealmQuery<Word> query = realm.where(Word.class);
        query.equalTo("id", WordQueries.currentWordId);
        // WordQueries.currentWordId must name an existing Word before the sheet is shown;
        // findFirst gives null otherwise and the next line fails.
        final Word word = query.findFirst();
        wordText.setText(word.getWord());
        levelText = rootView.findViewById(R.id.txt_leitnerLevelCurrent);
        levelText.setTextSize(14);
        plusIcon = rootView.findViewById(R.id.img_plus);
        checkMarkIcon = rootView.findViewById(R.id.img_checkMark);
        meaningWebView = rootView.findViewById(R.id.web_englishMeaning);
        // Level picks the badge: 0 to 7 shows the number, 8 shows only the check mark, and -1
        // shows only the plus icon; any other value leaves the three views as the layout inflates
        // them.
        int level = word.getLevel();
        if (level > -1 && level < 8) {
            levelText.setVisibility(View.VISIBLE);
            levelText.setTextSize(14);
            plusIcon.setVisibility(View.GONE);
            checkMarkIcon.setVisibility(View.GONE);
            levelText.setText(level + "");
        }
        if (level == 8) {
            levelText.setVisibility(View.GONE);
            plusIcon.setVisibility(View.GONE);
            checkMarkIcon.setVisibility(View.VISIBLE);
        }
        if (level == -1) {
            plusIcon.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.GONE);
            checkMarkIcon.setVisibility(View.GONE);
        }
        final ImageView backIcon = rootView.findViewById(R.id.img_go_to_show_card);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // For the word already under review only dismiss() runs, so no second review screen is
                // started.
                if (WordQueries.reviewingWordId == WordQueries.currentWordId) {
                    dismiss();
                    return;
                }
                // A fresh review screen is opened with CLEAR_TASK set, and the sheet is dismissed
                // after the start call.
                Intent intent = new Intent(G.context, WordReviewActivity.class);
                // The id travels as a String extra, e.g. id 42 becomes "42".
                intent.putExtra("wordId", word.getId() + "");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                requireActivity().startActivity(intent);
                dismiss();
            }
        });
        final ImageView frontSpeakIcon = rootView.findViewById(R.id.img_frontSpeak);
        frontSpeakIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                BaseActivity.speakDelayed(word.getWord());
            }
        });
        // speakDelayed runs with the word once when the sheet opens and again on each tap of
        // frontSpeakIcon.
        BaseActivity.speakDelayed(word.getWord());
        meaningText = rootView.findViewById(R.id.txt_meaning);
        if (word.getMeaning().equals("") || word.getMeaning().toLowerCase().equals("null")) //without a meaning we show the english meaning html
        {
            meaningText.setVisibility(View.GONE);
            meaningWebView.setVisibility(View.VISIBLE);
            meaningWebView.setVerticalScrollBarEnabled(false);
            meaningWebView.setHorizontalScrollBarEnabled(false);
            // The replaceAll calls append rounded, padded styling after both background colours
            // and turn "&nbsp;" into spaces. The script polls the selection every 100 ms and sends
            // a new one to Android.showWordPopUp; the 200 ms reset clears it so one selection is
            // sent once. A tap splits the tapped text node into one node per word to find the word
            // under it, then strips whitespace and . , ! ? before the same call.
            meaningWebView.loadDataWithBaseURL(null, "<webView_container>" +
                            word.getEnglishMeaningHtml()
                                    .replaceAll("background-color:#2980b9", "background-color:#2980b9;border-radius:5px;padding:2px 5px;")
                                    .replaceAll("background-color:#8e44ad", "background-color:#8e44ad;border-radius:5px;padding:2px 5px;")
                                    .replaceAll("&nbsp;", " ") +
                            "</webView_container>" +
                            "<script>\n" +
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
                            "  var rect;" +
                            "  var i;" +
                            "  var range = document.createRange();\n" +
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
                            "</script>", "text/html", "utf-8",
                    null);
            // JavaScript must be on for the embedded polling timer and body click handler to run
            // at all.
            meaningWebView.getSettings().setJavaScriptEnabled(true);
            meaningWebView.setWebChromeClient(new WebChromeClient());
            // Registers the bridge under the name the script calls; its methods run on a WebView
            // background thread, not the UI thread.
            meaningWebView.addJavascriptInterface(new JsWordLookupBridge(), "Android"); // name used in the JS code
        } else {
            meaningWebView.setVisibility(View.GONE);
            meaningText.setVisibility(View.VISIBLE);
            // A stored meaning is shown as plain text, and the WebView stays hidden.
            meaningText.setText(word.getMeaning());
        }
        //bind phonetic to webView
        phoneticWebView = rootView.findViewById(R.id.web_Phonetic);
        // Empty text or the literal string "null" counts as no phonetic.
        if (word.getPhonetic().equals("null") || word.getPhonetic() == "null" || word.getPhonetic().equals("") || word.getPhonetic() == "") // if there is no phonetic, we hide the phonetic webView
        {
            phoneticWebView.setVisibility(View.GONE);
        } else {
            // The phonetic markup is placed inside a bare html body with centred alignment.
            String phoneticHtml = "<html><body  align='center'>" + word.getPhonetic() + "</body></html>";
            phoneticWebView.loadDataWithBaseURL(null, phoneticHtml, "text/html;", "utf-8", null);
            // Scrollbars are off on both axes, as for the meaning view.
            phoneticWebView.setVerticalScrollBarEnabled(false);
            phoneticWebView.setHorizontalScrollBarEnabled(false);
        }
        addToLeitnerIcon = rootView.findViewById(R.id.img_addToLeitner);
        // isInLeitner is keyed by the word id; its result picks the click branch below.
        inLeitner = WordQueries.isInLeitner(word.getId());
        // Only when the result is false does the icon get the gray pressed background.
        if (!inLeitner)
            addToLeitnerIcon.setBackgroundResource(R.drawable.bg_app_round_with_gray_press);
        addToLeitnerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Only a level of -1 is changed, to 0, inside one transaction; the icons
                // and the number are then switched to match.
                if (inLeitner) {
                    if (word.getLevel() == -1) {
                        realm.beginTransaction();
                        word.setLevel(0);
                        realm.commitTransaction();
                        // Plus and check mark hide and the number shows, matching the 0 to 7 badge
                        // set in onCreateView.
                        plusIcon.setVisibility(View.GONE);
                        checkMarkIcon.setVisibility(View.GONE);
                        levelText.setVisibility(View.VISIBLE);
                        // Shows "0" right after the commit, read back from the managed object.
                        levelText.setText(word.getLevel() + "");
                        // The toast takes a resource id directly, so no localized lookup through
                        // BaseActivity happens here.
                        Toast.makeText(requireActivity(), R.string.toast_word_added_to_leitner_zero_level, Toast.LENGTH_SHORT).show();
                        // When this word is also open in the review screen, its static level views
                        // are switched the same way and isWordDataChanged is set.
                        if (WordQueries.currentWordId == WordQueries.reviewingWordId) {
                            // The level is read back after the commit, so the review screen shows
                            // the same 0 as this sheet.
                            int level = word.getLevel();
                            BaseActivity.isWordDataChanged = true;
                            // These static WordReviewActivity views are touched directly and must
                            // be non-null at this point.
                            WordReviewActivity.checkMarkImage.setVisibility(View.GONE);
                            WordReviewActivity.minusImage.setVisibility(View.GONE);
                            WordReviewActivity.levelText.setVisibility(View.VISIBLE);
                            WordReviewActivity.levelText.setText(level + "");
                        }
                    } else if (word.getLevel() >= 0) {
                        // Only a word that was already in the Leitner before the tap gets this toast.
                        Toast.makeText(requireActivity(), R.string.toast_word_already_in_leitner, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The book is read from the static Book.currentBook at tap time and handed to
                    // the confirm listener.
                    final Book book = Book.currentBook;
                    // The dialog is themed from the root view's context with the AlertDialogCustom
                    // style.
                    Context context = view.getRootView().getContext();
                    AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.AlertDialogCustom).create();
                    // Button labels and both texts come from the host activity's resources, not
                    // through getLocalizedString.
                    String yes = requireActivity().getResources().getString(R.string.btn_confirm);
                    String no = requireActivity().getResources().getString(R.string.btn_no);
                    String message = requireActivity().getResources().getString(R.string.dialog_app_you_did_not_buy_the_book_title);

                    String message2 = requireActivity().getResources().getString(R.string.dialog_app_you_did_not_buy_the_book_desc);
                    // A plain TextView replaces the dialog's title so its padding, colour, gravity
                    // and 20sp size can be set.
                    TextView title = new TextView(requireActivity());
                    title.setText(message);
                    // Padding is 50 px on each side, not dp.
                    title.setPadding(50, 50, 50, 50);
                    title.setTextColor(requireActivity().getResources().getColor(R.color.colorTextLight));
                    // The left_right_dir string resource must hold a decimal Gravity value, or
                    // parseInt throws NumberFormatException; the same value aligns the message
                    // below.
                    title.setGravity(Integer.parseInt(requireActivity().getResources().getString(R.string.left_right_dir)));
                    title.setTextSize(20);
                    alertDialog.setCustomTitle(title);
                    alertDialog.setTitle(message);
                    alertDialog.setMessage(message2);

                    // The sheet itself and the captured book go to the confirm handler; the
                    // negative button gets a separate cancel handler.
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, yes,
                            new BuyBookConfirmListener(WordCardBottomSheet.this, book));
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, no,
                            new CancelClickListener());
                    alertDialog.show();
                    // The message view exists only after show(), so this lookup must follow it.
                    TextView textView = alertDialog.findViewById(android.R.id.message);
                    textView.setGravity(Integer.parseInt(requireActivity().getResources().getString(R.string.left_right_dir)));
                    // The message text is 12sp, smaller than the 20sp title.
                    textView.setTextSize(12);
                }
            }
        });
        return rootView;
    }

    /**
     * Non-static inner class, so each call can reach this fragment's startActivity and
     * requireContext.
     */
    public final class JsWordLookupBridge {
        @JavascriptInterface
        public void showWordPopUp(String clickedWord) {

            // Reset to 0 first so the > 0 test below only passes after a lookup stores a matched
            // id; the shared id the sheet uses is overwritten either way.
            WordQueries.currentWordId = 0;
            // Lowercases and drops digits and : ; . ? !, so "Story2." becomes "story".
            clickedWord = clickedWord.toLowerCase().replaceAll("\\d", "").replaceAll("[:;.?!]", "");
            // A separate Realm is opened because this runs off the UI thread and Realm instances
            // are confined to their thread; finally closes it.
            Realm lookupRealm = Realm.getDefaultInstance();
            try {
                RealmQuery<Word> q = lookupRealm.where(Word.class);
                // Case.SENSITIVE needs the stored word in the same lowercase form as the cleaned
                // input.
                q.equalTo("word", clickedWord, Case.SENSITIVE);
                Word matchedWord = q.findFirst();
                // An exact match wins, and no suffix is tried.
                if (matchedWord != null) {
                    WordQueries.currentWordId = matchedWord.getId();
                } else {
                    // With no exact match, a word ending in "ies" has its last three characters
                    // replaced by "y" ("stories" gives "story"); otherwise each suffix that ends
                    // the word is cut from the end, and the first hit wins.
                    if (!clickedWord.endsWith("ies")) {
                        // Suffixes are tried in array order; if "ed" were listed, "walked" would
                        // be retried as "walk".
                        for (int i = 0; i < BaseActivity.englishSuffixes.length; i++) {
                            if (clickedWord.endsWith(BaseActivity.englishSuffixes[i])) {
                                // The stem is the word minus the suffix's length, e.g. 6 - 2 keeps
                                // the first 4 characters.
                                String clickedWordWithoutSuffix = clickedWord.substring(0, clickedWord.length() - BaseActivity.englishSuffixes[i].length());
                                q = lookupRealm.where(Word.class);
                                q.equalTo("word", clickedWordWithoutSuffix, Case.SENSITIVE);
                                matchedWord = q.findFirst();
                                // The loop stops at the first stem that exists; a suffix that ends
                                // the word but gives no match moves on to the next one.
                                if (matchedWord != null) {
                                    WordQueries.currentWordId = matchedWord.getId();
                                    break;
                                }
                            }
                        }
                    } else {
                        // For "stories" (7 characters), substring(0, 4) is "stor", and adding "y"
                        // gives "story".
                        String clickedWordWithoutSuffix = clickedWord.substring(0, clickedWord.length() - 3) + "y";
                        q = lookupRealm.where(Word.class);
                        q.equalTo("word", clickedWordWithoutSuffix, Case.SENSITIVE);
                        matchedWord = q.findFirst();
                        // The adjusted stem was looked up the same case-sensitive way as the exact
                        // match.
                        WordQueries.currentWordId = matchedWord.getId();
                    }
                }
                // Only a positive id opens the review screen; 0 means nothing matched.
                if (WordQueries.currentWordId > 0) {
                    // WordReviewActivity gets the match as a String extra, the same way the back
                    // icon passes its id.
                    Intent intent = new Intent(G.context, WordReviewActivity.class);
                    intent.putExtra("wordId", WordQueries.currentWordId + "");
                    // A detached fragment throws here; the exception is caught below and shows the
                    // no-match toast.
                    startActivity(intent);
                } else {
                    // Shown when every lookup missed, using the fragment's context for the string.
                    Toast.makeText(G.context,
                            requireContext()
                                    .getString(R.string.toast_no_word_matches_selection),
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                // Any exception in the lookup or the start ends with the same no-match toast.
                Toast.makeText(G.context,
                        requireContext()
                                .getString(R.string.toast_no_word_matches_selection),
                        Toast.LENGTH_SHORT).show();
            } finally {
                // Runs on every path, including a thrown lookup, so the per-call Realm does not
                // stay open.
                lookupRealm.close();
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with getDefaultInstance in onCreateView; the captured Word and the listeners stop
        // being usable after this.
        realm.close();
    }
}

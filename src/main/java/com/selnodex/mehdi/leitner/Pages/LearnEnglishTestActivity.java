/*
 * Runs a lesson quiz screen: it builds a list of question items for the chosen category or book,
 * shows them one per page in a ViewPager, checks each answer and gives spoken, sound and animated
 * feedback. onCreate assembles the items with buildTranslationQuestions, buildWordQuestions,
 * buildDefinitionList or cached CategoryProgress items, then buildAnswerMaps fills static maps
 * keyed by question index that submitAnswer reads. The continue button works in two presses: the
 * first press checks the answer, shows the right or wrong panel and sets shouldAdvance, and the
 * second moves the pager on, where onPageSelected resets that state and sets up speech, sound and
 * video for the new page. A wrongly answered item is appended to the end of the list and the maps
 * are rebuilt, so it is asked again. After the last page is answered correctly, completeLesson
 * records progress, resets word levels and may open a listening or reading test.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import model.AudioFiles;
import data.Book;
import data.CategoryProgress;
import data.Word;
import data.WordQueries;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.varunest.sparkbutton.SparkButton;

import ui.CantSpeakClickListener;
import ui.HtmlLoadRunnable;
import ui.PlayCompletionListener;
import ui.PronounceClickListener;
import ui.ProgressRunnable;
import app.playback.ReleasePlayerListener;
import app.playback.SpeakRunnable;
import ui.TextRevealRunnable;
import app.playback.WordCardBottomSheet;

import settings.AppSettings;

import io.realm.Case;
import io.realm.RealmQuery;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.tankery.lib.circularseekbar.CircularSeekBar;

import adapters.QuestionPagerAdapter;

/**
 * Many fields are public and several are static; static ones live for the whole process, so
 * onCreate resets them before each new lesson is built.
 */
public class LearnEnglishTestActivity extends BaseActivity {
    public TextView completedWordsText;

    public Realm realm;

    public ImageView noWifiImage;
    public LinearLayout wrongTranslationBox;
    public LinearLayout rightTranslationBox;
    public ImageView microphoneIcon;
    public TextView wrongAnswerTranslation;
    public TextView wrongAnswerTranslationTitle;
    public TextView rightAnswerTranslationTitle;
    public TextView rightAnswerTranslation;
    public CardView playerCard;
    public static ViewPager questionPager;
    public LinearLayout rightAnswerBox;
    public LinearLayout rightAnswerLayout;
    /**
     * True while the pager shows its last page; onPageSelected recomputes it, and a wrong answer
     * clears it because a repeat of the page is appended after it.
     */
    public boolean isLastQuestion = false;
    /**
     * Set when the last page is answered correctly; the next submitAnswer call then runs
     * completeLesson.
     */
    public boolean endTestPending = false;
    /**
     * True after a wrong answer slid the hint button in; when the learner advances, the button
     * slides out again and the flag is cleared on the next correct answer.
     */
    public boolean showHintAnimation = false;
    /**
     * False while the current page still waits to be checked; submitAnswer sets it after showing
     * feedback so the next press of continue moves to the next page, and onPageSelected clears it.
     */
    public static boolean shouldAdvance;
    public int currentQuestionType;
    public TextView praiseText;
    /**
     * HTML per question index for type 11 pages; after a correct answer submitAnswer loads the
     * part before its script tag into the matching entry of webViews.
     */
    public static HashMap htmlContents;
    public ArrayList<String> praiseMessages = new ArrayList<>();
    /**
     * Audio lesson entries for the category; the contentType of the first entry picks whether a
     * listening or a reading test follows this one.
     */
    public List<AudioFiles> lessonItems;
    /**
     * Index of the page on screen; every per-question map is keyed by it, boxed as an Integer.
     */
    public static int currentIndex;
    public TextView rightAnswerHintText;
    public TextView wrongAnswerHintText;
    /**
     * Marks where the first accepted form of an answer ends; text from it on is cut off before
     * comparing or speaking.
     */
    public String separator = "@@";
    /**
     * Starts at 1 so the counter reads 1/N on the first page; it grows on each correct answer and
     * each skipped speaking page, never on a wrong one.
     */
    public int answeredCount = 1;
    public static HashMap wordCache;
    public static HashMap answerHints;
    /**
     * The learner's sentence answer, compared by isSentenceAnswerCorrect and placed into the blank
     * by fillSentenceBlank.
     */
    public static String currentSentence;
    /**
     * Whether the learner has chosen or entered something; submitAnswer refuses to check with a
     * toast while this is false.
     */
    public static boolean answerSelected;
    /**
     * Compared, ignoring case, with the correct option index stored for choice questions.
     */
    public static String typedAnswer = "";
    /**
     * True when audio entries exist for the category and, for the audio book, its first entry has
     * sub items; decides whether a follow-up test opens.
     */
    public boolean hasNextTest = false;
    /**
     * Correct answer per question index, filled by buildAnswerMaps; for choice questions it holds
     * the index of the correct option as a string.
     */
    public static HashMap correctAnswers;
    public static HashMap answerTranslations;
    public static HashMap webViews;
    public TextView wrongAnswerText;
    public TextView rightAnswerText;
    /**
     * Word answer compared by isWordAnswerCorrect; cleared on every page change.
     */
    public static String userAnswer;
    /**
     * The running list of pages; wrongly answered items are appended to it, so it can grow past
     * totalWords.
     */
    public static ArrayList<CategoryProgress.ProgressItem> questions;
    public LinearLayout wrongAnswerBox;
    public LinearLayout wrongAnswerHintBox;
    public static LinearLayout continueButton;
    public LinearLayout rightAnswerHintBox;
    public TextView continueLabel;
    /**
     * Recognized speech text, compared with the stored answer for type 11 questions.
     */
    public static String spokenText = "";
    /**
     * Tracks the sound file player so the play button toggles between start and pause.
     */
    public boolean isPlaying = false;
    public LinearLayout soundControls;
    public CircularSeekBar soundSeekBar;
    public ImageView playStateIcon;
    public TextView soundFullTimeText;
    public TextView soundCurrentTimeText;
    public RelativeLayout hintButton;
    public ProgressRunnable progressUpdater;
    public RelativeLayout pronounceButton;
    /**
     * Skip steps in milliseconds used by the sound file forward and back buttons.
     */
    public int seekForwardMs = 5000;
    public int seekBackMs = 5000;
    /**
     * Playback position kept by the skip buttons, in milliseconds; setupSoundPlayer resets it to 0
     * for every page.
     */
    public double soundPosition;
    public ExoPlayer exoPlayer;
    public MediaPlayer mediaPlayer;
    public Handler handler = new Handler();
    public androidx.appcompat.app.AlertDialog styledDialog;
    public AlertDialog dialog;
    public SpeechRecognizer speechRecognizer = null;
    /**
     * Number of pages when the lesson started; the progress bar maximum and the saved percentage
     * use it.
     */
    public int totalWords;
    public LinearLayout micBackground;
    public QuestionPagerAdapter pagerAdapter;
    public LinearLayout cantSpeakBox;
    /**
     * Lowercased words of the current speaking answer, taken from wordSplitsMap; null on pages
     * that are not speaking items.
     */
    public List<String> wordSplits = new ArrayList<>();
    /**
     * Phonetic text of each speaking answer, keyed by question index.
     */
    public HashMap phonetics = new HashMap<>();
    public HashMap answerCache = new HashMap<>();
    /**
     * Lowercased answer words per speaking question index, filled once in onCreate.
     */
    public HashMap wordSplitsMap = new HashMap<>();
    public SparkButton microphoneButton;
    public LinearLayout sparkBackground;
    public Intent speechIntent;
    public TextView wrongAnswerTitle;
    public ProgressBar completedWordsProgress;

    /**
     * Only dismisses the dialog; CancelClickListener does the same, so neither dialog button
     * starts any further action.
     */
    private class AcceptClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    //region No Wifi
    @Override
    public final void onNetworkConnected() {
        isNetworkConnected = true;
        // The no-wifi icon mirrors the inherited connection flag, shown while disconnected and
        // hidden once connected.
        noWifiImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public final void onNetworkDisconnected() {
        isNetworkConnected = false;
        noWifiImage.setVisibility(View.VISIBLE);
    }
    //endregion

    //region Start Google App Market Intent

    @Override
    public final void showGoogleAppDialog() {
        // Builds the dialog with the app's custom alert style; texts come from localized strings
        // so each language gets its own wording.
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AlertDialogCustom).create();

        String acceptButtonText = getLocalizedString(this, R.string.btn_accept);
        String cancelButtonText = getLocalizedString(this, R.string.btn_cancel);
        String dialogTitleText = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_title);
        String dialogContentText = getLocalizedString(this, R.string.dialog_download_GoogleApp_app_desc);


        // A plain TextView serves as the custom title so its padding, colour, size and alignment
        // can be set directly.
        TextView titleTextView = new TextView(this);
        titleTextView.setText(dialogTitleText);
        titleTextView.setPadding(50,50,50,50);
        titleTextView.setTextColor( getResources().getColor(R.color.colorTextLight));
        // The localized string must parse as an int; it is used as a Gravity value, letting each
        // language choose its own alignment for title and message.
        titleTextView.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        titleTextView.setTextSize(20f);

        dialog.setCustomTitle(titleTextView);

        dialog.setTitle(dialogTitleText);

        dialog.setMessage(dialogContentText);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, acceptButtonText, new AcceptClickListener());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelButtonText, new CancelClickListener());
        dialog.show();


        // The message TextView is looked up after show(), since the dialog builds its content
        // views when it is shown; its alignment and smaller size are set there.
        TextView dialogMessage = (TextView) dialog.findViewById(android.R.id.message);
        dialogMessage.setGravity(Integer.parseInt(getLocalizedString(this, R.string.left_right_dir)));
        dialogMessage.setTextSize(12f);
    }

    //endregion

    public static boolean isSentenceAnswerCorrect() {
        // both answer and correct answer should be equal invariant of their cases
        // a@@b00c@@d00e@@f
        String correctAnswer = (String) correctAnswers.get(currentIndex);
        // Each "00" separates one accepted answer; the loop stops at the first alternative that
        // matches.
        String[] possibleAnswers = correctAnswer.split("00");

        boolean correct = false;

        for (String possibleAnswer : possibleAnswers) {
            // Every character that is not an ASCII letter, spaces included, is removed before
            // lowercasing, so "It's a cat!" becomes "itsacat" and the split yields a single
            // element; an answer therefore matches when its letters match in order, ignoring case,
            // spaces and punctuation.
            String[] userAnswerWords = currentSentence.replaceAll("[^A-Za-z]+", "").toLowerCase().replaceAll("[^A-Za-z]+", "").split(" ");
            String[] possibleAnswerWords = possibleAnswer.replaceAll("[^A-Za-z]+", "").toLowerCase().split(" ");

            if (userAnswerWords.length == possibleAnswerWords.length) {

                correct = true;
                for (int c = 0; c < userAnswerWords.length; c++) {
                    if (!userAnswerWords[c].equals(possibleAnswerWords[c])) {
                        correct = false;
                        break;
                    }
                }
            } else {
                correct = false;
            }
            if (correct)
                break;
        }
        return correct;
    }

    /**
     * Exact comparison after lowercasing both sides; unlike the sentence check, spaces and
     * punctuation count, so "ice cream" and "icecream" do not match.
     */
    public static boolean isWordAnswerCorrect() {

        boolean correct = false;
        String answerText = userAnswer;
        answerText = answerText.toLowerCase();
        String word = (String) correctAnswers.get(currentIndex);
        word = word.toLowerCase();

        correct = answerText.equals(word);

        return correct;
    }

    /**
     * Returns the text before the first "00", or the whole text when there is none: "go00went"
     * gives "go".
     */
    public static String firstChoicePart(String sentenceText) {
        return sentenceText.split("00")[0];
    }

    /**
     * Only a "...." after the first character counts as a blank; a sentence with no blank, or one
     * starting with it, returns the learner's text alone.
     */
    public static String fillSentenceBlank(String sentenceText) {
        if (sentenceText.indexOf("....") > 0) {
            // An answer starting with an apostrophe also takes the space before the blank, so "It
            // is John ...." with "'s" gives "It is John's" instead of "It is John 's".
            if (currentSentence.charAt(0) == '\'')
                return sentenceText.replace(" ....", "" + currentSentence);
            else
                return sentenceText.replace("....", "" + currentSentence);
        } else
            return currentSentence;
    }

    /**
     * Wraps the text between each (( and )) in bold, underline and blue font HTML and drops the
     * markers; "I ((am)) here" keeps "I ", then "am" inside the tags, then " here".
     */
    public static String highlightBlanks(String sentence) {
        String highlighted = new String(sentence);
        // Each pass rewrites the first (( and the first )) found, so the loop goes left to right
        // until no markers remain.
        while (highlighted.contains("((") || highlighted.contains("))")) {


            int blankStart = highlighted.indexOf("((");
            int blankEnd = highlighted.indexOf("))");
            if (blankStart > -1 && blankEnd > -1) {


                String prefix = highlighted.substring(0, blankStart);
                String suffix = highlighted.substring(blankEnd + 2, highlighted.length());

                highlighted = prefix + "<b><u><font color='blue'>" + highlighted.substring(blankStart + 2, blankEnd) + "</u></b>" + suffix;

            }
        }
        return highlighted;
    }

    /**
     * Ends the screen; it takes a View so it can serve as a click handler named in a layout.
     */
    public void close(View view) {
        finish();
    }

    /**
     * Builds one multiple-choice item for word with distractors drawn from wordList. questionType
     * 1 shows the word's sentence with the word blanked, 2 asks with the meaning, 3 with the word,
     * 4 with the English definition stripped of HTML, and other values with the word itself.
     * Returns null when the word text is the string "null", which callers remove.
     */
    public static CategoryProgress.ProgressItem buildQuestion(Word word, List wordList, int questionType)
    {
        // Copy, so removing and shuffling do not touch the caller's list.
        List wordChoices = new ArrayList<>(wordList);

        // Number of choices beyond four. With 10 words extra is 6: removing the word leaves 9,
        // dropping 6 keeps 3 distractors and adding the word back gives 4. With 3 words extra is
        // -1, the loop does nothing and only 3 choices result.
        int extra = wordChoices.size() - 4;
        wordChoices.remove(word);
        Collections.shuffle(wordChoices);
        for (int i = 0; i < extra; i++)
            wordChoices.remove(0);
        wordChoices.add(word);

        G.formatText(word.getSentenceTranslation(), true);
        String wordText = word.getWord();
        word.getWord();


        if (!wordText.equals("null")) {

            String questionText;
            Boolean isSentenceText;
            String sentenceText = wordText;

            if (questionType == 1) {
                sentenceText = G.formatText(word.getSentence(), false);
                questionText = sentenceText;
                // Looks for the word in the lowercased sentence; when found, the question is the
                // text before it, then "....", then the trimmed rest, and when not found the whole
                // sentence is shown.
                int blankMeaningStart = sentenceText.toLowerCase().indexOf(word.getWord());
                if (blankMeaningStart > -1) {
                    int blankMeaningEnd = blankMeaningStart + word.getWord().length();
                    String preBlankText = sentenceText.substring(0, blankMeaningStart);
                    String postBlankText = sentenceText.substring(blankMeaningEnd, sentenceText.length());
                    questionText = preBlankText + "...." + postBlankText.trim();
                }
                isSentenceText = true;


            } else if (questionType == 2) {
                questionText = word.getMeaning();
                questionText = questionText.trim();
                isSentenceText = true;

            } else if (questionType == 3) {
                questionText = word.getWord();
                questionText = questionText.trim();
                isSentenceText = false;


            } else if (questionType == 4) {
                // Drops spans with those two background colours, then every remaining tag, then
                // decodes entities with Html.fromHtml to leave plain text.
                questionText = word.getEnglishMeaningHtml();
                questionText = questionText.replaceAll("<span style=\"background-color:#9b59b6\">(.*)</span>", "");
                questionText = questionText.replaceAll("<span style=\"background-color:#8e44ad\">(.*)</span>", "");
                questionText = questionText.trim();
                questionText = questionText.replaceAll("\\<[^>]*>","");
                questionText = Html.fromHtml(questionText).toString();

                isSentenceText = true;

            } else {
                questionText = wordText;
                isSentenceText = true;

            }
            // Option text comes from questionText, which gives the meaning only for type 3 and the
            // word otherwise, so a meaning question offers words and a word question offers
            // meanings. The correct option is added first and the shuffled distractors after it.
            List<CategoryProgress.ChoiceOption> options = new ArrayList<CategoryProgress.ChoiceOption>();
            options.add(new CategoryProgress.ChoiceOption(questionText(word, questionType), word.getTag(), true));

            List distractors = new ArrayList<>(wordChoices);
            distractors.remove(word);
            Collections.shuffle(distractors);
            for (int wci = 0; wci < distractors.size(); wci++) {
                word = (Word) distractors.get(wci);
                options.add(new CategoryProgress.ChoiceOption(questionText(word, questionType), word.getTag(), false));
            }
            // The fifth argument is 1 when wordList had fewer than four words, the case where
            // fewer than four options were built.
            CategoryProgress.ChoiceQuestion choiceQuestion = new CategoryProgress.ChoiceQuestion(questionText, sentenceText, "", null, wordList.size() < 4 ? 1 : 0, false, false, isSentenceText, options, "");
            return new CategoryProgress.ProgressItem(choiceQuestion, "", false, "", false);
        }
        return null;
    }

    /**
     * Turns each word that has a sentence into a match item pairing its formatted translation, the
     * prompt, with the sentence minus its periods. sentenceType 1 gives content type 7 and 2 gives
     * type 6; other values add nothing.
     */
    public static ArrayList buildWordQuestions(int sentenceType, List wordList) {
        ArrayList wordQuestions = new ArrayList();
        ArrayList<CategoryProgress.ProgressItem> matches1 = new ArrayList<CategoryProgress.ProgressItem>();
        ArrayList<CategoryProgress.ProgressItem> matches2 = new ArrayList<CategoryProgress.ProgressItem>();

        for (Object wordO : wordList) {
            Word word = (Word) wordO;
            if (word.getSentence() != null && !word.getSentence().equals("null")) {
                if (sentenceType == 1) {
                    String prompt = G.formatText(G.normalizeText(word.getSentenceTranslation()), true);
                    String sentence = G.formatText(word.getSentence(), false);
                    sentence = sentence.replaceAll("\\.", "");
                    CategoryProgress.ProgressItem match;
                    // A translation that is empty or the string "null" gives a null entry instead
                    // of an item; nulls are removed before the list is returned.
                    if (prompt.equals("null") || prompt.equals("")) {
                        match = null;
                    } else {
                        CategoryProgress.MatchItem mi = new CategoryProgress.MatchItem(prompt.trim(), sentence.trim(), "", "");
                        match = new CategoryProgress.ProgressItem(mi, 7, "", false, "", false);

                    }
                    matches2.add(match);
                } else if (sentenceType == 2) {
                    String prompt = G.formatText(G.normalizeText(word.getSentenceTranslation()), true);
                    String sentence = G.formatText(word.getSentence(), false);
                    sentence = sentence.replaceAll("\\.", "").trim();
                    CategoryProgress.ProgressItem match;
                    if (prompt.equals("null") || prompt.equals("")) {
                        match = null;
                    } else {
                        CategoryProgress.MatchItem mi = new CategoryProgress.MatchItem(prompt.trim(), sentence.trim(), "", "");
                        match = new CategoryProgress.ProgressItem(mi, 6, "", false, "", false);
                    }
                    matches2.add(match);
                }
            }
        }
        matches1.removeAll(Collections.singleton(null));
        Collections.shuffle(matches1);
        // Nulls are stripped before shuffling, so the returned list holds only real items in
        // random order.
        matches2.removeAll(Collections.singleton(null));
        Collections.shuffle(matches2);
        wordQuestions.addAll(matches1);
        wordQuestions.addAll(matches2);
        return wordQuestions;
    }

    /**
     * Makes two multiple-choice questions per word, one asked from its meaning (type 2) and one
     * from the word itself (type 3). Each group is shuffled on its own and the word-based group
     * comes first; nulls from words whose text is "null" are dropped at the end.
     */
    public static ArrayList buildTranslationQuestions(List wordList) {
        ArrayList meaningToWordQuestions = new ArrayList();

        for (Object wordO : wordList) {
            meaningToWordQuestions.add(buildQuestion((Word) wordO, wordList, 2));
        }
        Collections.shuffle(meaningToWordQuestions);

        ArrayList wordToMeaningQuestions = new ArrayList();
        for (Object wordO : wordList) {
            wordToMeaningQuestions.add(buildQuestion((Word) wordO, wordList, 3));
        }

        Collections.shuffle(wordToMeaningQuestions);

        ArrayList choiceQuestions = new ArrayList();

        choiceQuestions.addAll(wordToMeaningQuestions);
        choiceQuestions.addAll(meaningToWordQuestions);

        choiceQuestions.removeAll(Collections.singleton(null));

        return choiceQuestions;
    }

    /**
     * Text shown on an option: the trimmed meaning for type 3, the trimmed word for every other
     * type.
     */
    public static String questionText(Word word, int questionType) {
        switch (questionType) {
            case 1:
                return word.getWord().trim();
            case 2:
                return word.getWord().trim();
            case 3:
                return word.getMeaning().trim();
            default:
                return word.getWord().trim();
        }


    }

    /**
     * Packs a word and definition pair for each word into one progress item. Operation 3 uses the
     * meaning; 4 uses the English HTML with the two coloured spans removed and skips words whose
     * result is empty or "null"; any other value pairs each word with an empty string.
     */
    public static CategoryProgress.ProgressItem buildDefinitionList(List wordList, int operation) {
        ArrayList definitions = new ArrayList();

        for (Object wordO : wordList) {
            Word word = (Word) wordO;
            String def = "";

            switch (operation) {

                case 3:
                    def = word.getMeaning();
                    break;
                case 4:
                    def = word.getEnglishMeaningHtml();
                    def = def.replaceAll("<span style=\"background-color:#9b59b6\">(.*)</span>", "");
                    def = def.replaceAll("<span style=\"background-color:#8e44ad\">(.*)</span>", "");

                    if (def.equals("null") || def.trim().equals("")) {
                        continue;
                    }
                    break;
            }
            definitions.add(new CategoryProgress.Definition(word.getWord(), def));
        }
        definitions.removeAll(Collections.singleton(null));
        return new CategoryProgress.ProgressItem(definitions, 0, "", "", "", false, "", false);
    }

    // region Set Continue button state
    public static void setContinueButtonState(Boolean state) {
        answerSelected = state;
        if (state)
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
        else
            continueButton.setBackgroundResource(R.drawable.bg_gray_gradient_button);
    }

    /**
     * Rebuilds correctAnswers and answerTranslations from the questions list, indexed by position.
     * answerHints is not recreated here, so its entries are overwritten index by index. It must
     * run again whenever questions grows, as submitAnswer does after appending a repeat, so the
     * new index has entries.
     */
    public final void buildAnswerMaps() {
        // correctAnswers is used to match user answer
        correctAnswers = new HashMap();
        answerTranslations = new HashMap();
        for (int i = 0; i < questions.size(); i++) {
            CategoryProgress.ProgressItem question = questions.get(i);
            // Types 2 and 5 store no correct answer; submitAnswer counts them as correct without
            // comparing.
            switch (question.contentType) {
                case 1:
                    correctAnswers.put(i, question.getFillQuestion().answer);
                    answerTranslations.put(i, question.getFillQuestion().translation);
                    answerHints.put(i, question.getFillQuestion().hint);
                    break;
                case 2:
                    answerHints.put(i, question.text);
                    break;
                case 3:
                    answerHints.put(i, question.choiceQuestion.hint);
                    List<CategoryProgress.ChoiceOption> choices = question.choiceQuestion.options;

                    int k;
                    // Stores the position of the first option flagged correct, as a string such as
                    // "0"; nothing is stored when no option is flagged.
                    for (k = 0; k < choices.size(); ++k) {
                        if (choices.get(k).correct) {
                            correctAnswers.put(i, "" + k);
                            break;
                        }
                    }

                    break;
                case 4:
                    answerHints.put(i, question.matchItem.hint);
                    correctAnswers.put(i, question.matchItem.answer);
                    break;

                case 5:
                    answerHints.put(i, question.matchItem.hint);
                    answerTranslations.put(i, question.matchItem.translation);
                    break;

                case 6:
                case 8:
                    answerHints.put(i, question.matchItem.hint);
                    String correctMatches1;
                    // Keeps the text before the first "@@", so "cat@@kat" gives "cat", which is
                    // then passed through G.cleanAnswer.
                    if (question.matchItem.answer.indexOf(separator) <= -1)
                        correctMatches1 = question.matchItem.answer;
                    else
                        correctMatches1 = question.matchItem.answer.substring(0, question.matchItem.answer.indexOf(separator));
                    correctMatches1 = G.cleanAnswer(correctMatches1);
                    correctAnswers.put(i, correctMatches1);
                    answerTranslations.put(i, question.matchItem.translation);
                    break;
                // Types 7 and 9 store hint, translation and an answer cut at the first separator
                // and cleaned, like types 6 and 8 above.
                case 7:
                case 9:
                    answerHints.put(i, question.matchItem.hint);
                    answerTranslations.put(i, question.matchItem.translation);
                    String correctMatches;
                    if (question.matchItem.answer.indexOf(separator) <= -1)
                        correctMatches = question.matchItem.answer;
                    else
                        correctMatches = question.matchItem.answer.substring(0, question.matchItem.answer.indexOf(separator) + 1);
                    correctMatches = G.cleanAnswer(correctMatches);
                    correctAnswers.put(i, correctMatches);
                    break;

                // Sentence items follow the same pattern as match types 7 and 9, reading from
                // sentenceItem instead.
                case 10:
                    answerHints.put(i, question.sentenceItem.hint);
                    answerTranslations.put(i, question.sentenceItem.translation);
                    String correct = question.sentenceItem.answer;
                    if (question.sentenceItem.answer.indexOf(separator) <= -1)
                        correct = question.sentenceItem.answer;
                    else
                        correct = question.sentenceItem.answer.substring(0, question.sentenceItem.answer.indexOf(separator) + 1);
                    correct = G.cleanAnswer(correct);
                    correctAnswers.put(i, correct);
                    break;

                case 11:
                    answerHints.put(i, question.wordItem.hint);
                    // Word items mark blanks with (( and )); the markers are removed so the stored
                    // answer is plain text for the spoken comparison.
                    correctAnswers.put(i, question.wordItem.text.replaceAll("\\(\\(", "").replaceAll("\\)\\)", "").trim());
                    break;
            }
        }

    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_learn_english_test);

        // Realm instance for this screen, used to pad short lessons and to update word levels;
        // closed in onDestroy.
        realm = Realm.getDefaultInstance();

        linearToolbar.setVisibility(View.GONE);

        //region Initialize variables
        questions = new ArrayList();
        // Static state survives from an earlier lesson, so it is reset here before any question is
        // built.
        currentIndex = 0;
        webViews = new HashMap();
        wordCache = new HashMap();
        htmlContents = new HashMap();
        shouldAdvance = false;
        answerSelected = false;
        userAnswer = "";
        correctAnswers = new HashMap();
        answerHints = new HashMap();

        wrongAnswerBox = (LinearLayout) findViewById(R.id.linear_wrongAnswer);
        wrongAnswerHintBox = (LinearLayout) findViewById(R.id.linear_wrongAnswerHint);
        rightAnswerLayout = (LinearLayout) findViewById(R.id.linear_rightAnswer);
        rightAnswerHintBox = (LinearLayout) findViewById(R.id.linear_rightAnswerHint);
        rightAnswerBox = (LinearLayout) findViewById(R.id.linear_rightAnswerBox);
        rightTranslationBox = (LinearLayout) findViewById(R.id.linear_rightAnswerTranslationBox);
        wrongTranslationBox = (LinearLayout) findViewById(R.id.linear_wrongAnswerTranslationBox);

        continueButton = (LinearLayout) findViewById(R.id.linear_continue);
        // Every press goes through submitAnswer, which either checks the current answer or, once
        // feedback is shown, moves on.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer(false);

            }
        });
        continueLabel = (TextView) findViewById(R.id.txt_continue);
        wrongAnswerText = (TextView) findViewById(R.id.txt_wrongAnswer);
        wrongAnswerHintText = (TextView) findViewById(R.id.txt_wrongAnswerHint);
        wrongAnswerTitle = (TextView) findViewById(R.id.txt_wrongAnswerTitle);
        rightAnswerText = (TextView) findViewById(R.id.txt_rightAnswer);
        rightAnswerHintText = (TextView) findViewById(R.id.txt_rightAnswerHint);
        praiseText = (TextView) findViewById(R.id.txt_rightAnswerTitle);
        rightAnswerTranslation = (TextView) findViewById(R.id.txt_rightAnswerTranslation);
        wrongAnswerTranslation = (TextView) findViewById(R.id.txt_wrongAnswerTranslation);
        wrongAnswerTranslationTitle = (TextView) findViewById(R.id.txt_wrongAnswerTranslationTitle);
        rightAnswerTranslationTitle = (TextView) findViewById(R.id.txt_rightAnswerTranslationTitle);

        pronounceButton = (RelativeLayout) findViewById(R.id.relative_pronounce);
        cantSpeakBox = (LinearLayout) findViewById(R.id.linear_cantSpeak);

        //endregion


        playerCard = (CardView) findViewById(R.id.card_player);


        hintButton = (RelativeLayout) findViewById(R.id.relative_hint);
        // Opens the lesson hints screen; the button is shown after wrong answers in book lessons.
        hintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent hints = new Intent(G.context, LearnEnglishLessonHints.class);
                startActivity(hints);
            }
        });

        CategoryProgress lessonProgress;

        // get questions
        if (selectedBookId == 0) {
            List words = WordQueries.getWordsByCategory(LearnEnglishCategoriesActivity.currentCategoryId);

            String selectedLesson = "";
            // For an id such as "5r2c1" the lesson is "1"; an id with no "c" leaves the lesson
            // empty and the default branch builds translation questions.
            if (LearnEnglishCategoriesActivity.currentCategoryId.contains("c")) {
                int catIndex = LearnEnglishCategoriesActivity.currentCategoryId.indexOf("c");
                selectedLesson = LearnEnglishCategoriesActivity.currentCategoryId.substring(catIndex + 1, LearnEnglishCategoriesActivity.currentCategoryId.length());
            }

            switch (selectedLesson) {
                case "1":
                    // Choice questions want four options, so a short list is padded with shuffled
                    // words sharing the row prefix, the text before "r" ("5" for "5r2c1"); with 2
                    // words, 2 more are added.
                    if (words.size() < 4) {
                        int missingCount = 4 - words.size();
                        String currentRow = null;
                        if (LearnEnglishCategoriesActivity.currentCategoryId.contains("r") && LearnEnglishCategoriesActivity.currentCategoryId.contains("c"))
                            currentRow = LearnEnglishCategoriesActivity.currentCategoryId.substring(0, LearnEnglishCategoriesActivity.currentCategoryId.indexOf("r"));

                        RealmResults wordQueryResults = WordQueries.getWordsByPrefix(realm, currentRow);
                        ArrayList allWords = new ArrayList(wordQueryResults);

                        // Removing the lesson words first keeps the padding from repeating them.
                        allWords.removeAll(words);
                        Collections.shuffle(allWords);
                        for (int i = 0; i < missingCount; i++)
                            words.add(allWords.get(i));
                    }

                    lessonProgress = new CategoryProgress(
                            LearnEnglishCategoriesActivity.currentCategoryId,
                            buildTranslationQuestions(words),
                            "",
                            new ArrayList<>()
                    );
                    break;
                case "2":
                    // Lesson 2 is a single item listing every word with its meaning.
                    ArrayList itemList1 = new ArrayList<>();
                    itemList1.add(buildDefinitionList(words, 3));
                    lessonProgress = new CategoryProgress(
                            LearnEnglishCategoriesActivity.currentCategoryId,
                            itemList1,
                            "",
                            new ArrayList<>()
                    );
                    break;
                case "3":
                    // Lesson 3 uses sentence match items of content type 7.
                    lessonProgress = new CategoryProgress(
                            LearnEnglishCategoriesActivity.currentCategoryId,
                            buildWordQuestions(1, words),
                            "",
                            new ArrayList<>()
                    );
                    break;

                default:
                    lessonProgress = new CategoryProgress(
                            LearnEnglishCategoriesActivity.currentCategoryId,
                            buildTranslationQuestions(words),
                            "",
                            new ArrayList<>()
                    );
                    break;
            }


        } else {
            // Book lessons put generated translation questions, a definition list and sentence
            // items first, then any cached items for the category; a book with neither meanings
            // nor sentences uses the cached lesson as is, which may be null.
            Book book = Book.findById(Book.normalizeId(LearnEnglishCategoriesActivity.currentCategoryId));
            List words;
            if (book.hasMeanings == 1 || book.hasSentences == 1) {
                ArrayList progress = new ArrayList();
                int hasMeanings = book.hasMeanings;
                int hasSentences = book.hasSentences;
                words = WordQueries.getWordsByCategory(LearnEnglishCategoriesActivity.currentCategoryId);
                List itemList = new ArrayList();

                if (hasMeanings == 1) {
                    itemList.addAll(buildTranslationQuestions(words));
                    List itemList1 = new ArrayList();
                    itemList1.add(buildDefinitionList(words, 3));
                    itemList.addAll(itemList1);
                }

                if (hasSentences == 1)
                    itemList.addAll(buildWordQuestions(2, words));

                progress.addAll(itemList);
                if (CategoryProgress.byCategory.get(LearnEnglishCategoriesActivity.currentCategoryId) != null)
                    progress.addAll(CategoryProgress.byCategory.get(LearnEnglishCategoriesActivity.currentCategoryId).getItems());

                progress.removeAll(Collections.singleton(null));
                lessonProgress = new CategoryProgress(
                        LearnEnglishCategoriesActivity.currentCategoryId,
                        progress,
                        "",
                        new ArrayList<>()
                );
            } else {
                lessonProgress = CategoryProgress.byCategory.get(LearnEnglishCategoriesActivity.currentCategoryId);
            }
        }

        if (lessonProgress != null) {
            // a copy: repeats of wrong answers are added to it, not to the cached lesson
            questions = new ArrayList<>(lessonProgress.getItems());
        }

        lessonItems = AudioFiles.byCategory.get(LearnEnglishCategoriesActivity.currentCategoryId);

        // The audio book continues to a test only when its first entry has sub items; other
        // sources continue whenever audio entries exist.
        if (lessonItems != null) {
            if (selectedBookId == Book.audioBookId)
                hasNextTest = lessonItems.get(0).subItems.size() > 0;
            else
                hasNextTest = true;
        }

        // Nothing to ask: open the follow-up test if there is one, otherwise show a toast, and
        // close this screen in both cases.
        if (questions.size() == 0) {

            Intent activityToGo = null;

            if (hasNextTest) {

                // contentType 1 opens the listening test and 2 the reading test; the category id
                // is passed along as a string extra.
                switch ((lessonItems.get(0)).contentType) {
                    case 1:

                        activityToGo = new Intent(LearnEnglishTestActivity.this, ListeningTestActivity.class);
                        break;
                    case 2:

                        activityToGo = new Intent(LearnEnglishTestActivity.this, ReadingTestActivity.class);
                        break;
                }

                activityToGo.putExtra("categoryId", "" + LearnEnglishCategoriesActivity.currentCategoryId);

                startActivity(activityToGo);


            } else

                Toast.makeText(LearnEnglishTestActivity.this, "!!!!!!!!this lesson is empty!!!!!!!", Toast.LENGTH_SHORT).show();
            finish();
        } else {


            currentQuestionType = LearnEnglishTestActivity.questions.get(0).contentType;


            // Listening match items speak their answer on arrival unless they play their own audio
            // file or a video.
            if (currentQuestionType == 7 ||
                    currentQuestionType == 9 ||
                    currentQuestionType == 7) {

                if (!LearnEnglishTestActivity.questions.get(0).skipAudio &&
                        !LearnEnglishTestActivity.questions.get(0).hasVideo) {

                    String txt = questions.get(currentIndex).matchItem.answer;
                    speakDelayed(txt);
                }
            }


            // The pronounce and can't-speak controls appear only for speaking items, types 4 and
            // 5.
            if (currentQuestionType == 5 || currentQuestionType == 4) {

                pronounceButton.setVisibility(View.VISIBLE);
                cantSpeakBox.setVisibility(View.VISIBLE);
            } else {
                pronounceButton.setVisibility(View.GONE);
                cantSpeakBox.setVisibility(View.GONE);
            }

            completedWordsProgress = (ProgressBar) findViewById(R.id.progress_completedWords);

            completedWordsText = (TextView) findViewById(R.id.txt_completedWords);


            totalWords = questions.size();
            // A one-question lesson starts on its last page, so a correct first answer ends the
            // test.
            if (totalWords == 1)
                isLastQuestion = true;
            completedWordsProgress.setMax(totalWords);

            completedWordsProgress.setProgress(answeredCount);
            completedWordsText.setText(answeredCount + "/" + questions.size());


            currentQuestionType = LearnEnglishTestActivity.questions.get(0).contentType;

            // Maps are built once all items exist; submitAnswer reads them by currentIndex.
            buildAnswerMaps();

            // For speaking items the lowercased answer is cut into words and its phonetic text is
            // stored, both keyed by question index for use when that page is shown.
            for (int i = 0; i < questions.size(); i++) {
                List<String> splits = new ArrayList<>();
                CategoryProgress.ProgressItem item = LearnEnglishTestActivity.questions.get(i);
                String txt = "";
                boolean hasSplit = false;

                switch (item.contentType) {
                    case 4:
                    case 5:
                        hasSplit = true;
                        txt = item.matchItem.answer.toLowerCase();
                        break;
                }

                if (hasSplit) {
                    String parts[] = G.cleanAnswer(G.formatText(txt, false)).split(" ");

                    for (String s : parts) {
                        splits.add(s);
                    }

                    ArrayList lowerCaseSplits = new ArrayList();
                    for (String s : splits) {
                        lowerCaseSplits.add(s.toLowerCase());
                    }
                    wordSplitsMap.put(i, lowerCaseSplits);
                    String ipa = G.getPhonetic(txt);

                    phonetics.put(i, ipa);

                }
            }

            noWifiImage = (ImageView) findViewById(R.id.img_noWifi);
            continueLabel = (TextView) findViewById(R.id.txt_continue);

            microphoneButton = (SparkButton) findViewById(R.id.sparkButton_microphone);
            // The microphone button starts disabled and not clickable.
            microphoneButton.setClickable(false);
            microphoneButton.setEnabled(false);
            microphoneButton.setAnimationSpeed(2f);
            sparkBackground = (LinearLayout) findViewById(R.id.linear_sparkBackground);
            micBackground = (LinearLayout) findViewById(R.id.linear_micBackground);
            microphoneIcon = (ImageView) findViewById(R.id.img_microphone);

            pronounceButton.setOnClickListener(new PronounceClickListener(LearnEnglishTestActivity.this));
            cantSpeakBox.setOnClickListener(new CantSpeakClickListener(LearnEnglishTestActivity.this));

            // Word list for the first page; onPageSelected swaps it for each page.
            wordSplits = (List<String>) wordSplitsMap.get(0);


            pagerAdapter = new QuestionPagerAdapter(LearnEnglishTestActivity.this);

            questionPager = (ViewPager) findViewById(R.id.viewPager_TranslateSentenceToEnglishTest);
            questionPager.setAdapter(pagerAdapter);
            // Keeps one page on each side of the current one alive.
            questionPager.setOffscreenPageLimit(1);

            //region OnPageChangeListener
            questionPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    // Resets per-page state on arrival: the continue button turns gray, the answer
                    // is cleared, shouldAdvance is false and both feedback panels slide away.
                    hideKeyboard(currentActivity);

                    setContinueButtonState(false);

                    // Uses the adapter count, which includes repeats appended after wrong answers.
                    if (questionPager.getAdapter().getCount() - 1 == position)
                        isLastQuestion = true;
                    else
                        isLastQuestion = false;

                    currentIndex = position;
                    currentQuestionType = LearnEnglishTestActivity.questions.get(currentIndex).contentType;

                    if (currentQuestionType == 7 ||
                            currentQuestionType == 9 ||
                            currentQuestionType == 7) {

                        if (!LearnEnglishTestActivity.questions.get(position).skipAudio &&
                                !LearnEnglishTestActivity.questions.get(position).hasVideo) {
                            String txt = questions.get(currentIndex).matchItem.answer;
                            speakDelayed(txt);
                        }

                    }
                    if (currentQuestionType == 5 || currentQuestionType == 4) {
                        pronounceButton.setVisibility(View.VISIBLE);
                        cantSpeakBox.setVisibility(View.VISIBLE);
                    } else {
                        pronounceButton.setVisibility(View.GONE);
                        cantSpeakBox.setVisibility(View.GONE);
                    }
                    shouldAdvance = false;
                    userAnswer = "";

                    continueLabel.setText(getLocalizedString(getApplicationContext(), R.string.activity_create_sentence_see_result));

                    YoYo.with(Techniques.SlideOutDown)
                            .delay(100)
                            .duration(200)
                            .playOn(rightAnswerLayout);

                    YoYo.with(Techniques.SlideOutDown)
                            .delay(100)
                            .duration(200)
                            .playOn(wrongAnswerBox);
                    completedWordsProgress.setProgress(answeredCount);
                    completedWordsText.setText(answeredCount + "/" + totalWords);

                    final Handler handler = new Handler();
                    // The 300 ms delay equals the 100 ms delay plus the 200 ms duration of the
                    // slide-out, so the praise text changes once the panels are gone.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Collections.shuffle(praiseMessages);
                            praiseText.setText(praiseMessages.get(0));
                        }
                    }, 300);


                    wordSplits = (List<String>) wordSplitsMap.get(position);

                    // without speaking practice, speaking questions are skipped
                    if (!AppSettings.pronunciationTestsEnabled && (currentQuestionType == 5 || currentQuestionType == 4)) {
                        // Before the last page, submitAnswer(true) counts the page, advances and
                        // returns; on the last page completeLesson finishes the screen instead.
                        if (!isLastQuestion) {
                            submitAnswer(true);
                            return;
                        } else
                            completeLesson();
                    }

                    //region Play question audio

                    if (!questions.get(currentIndex).autoPlay) {
                        playQuestionAudio();
                    }

                    // Items with skipAudio show the sound file controls for their own recording.
                    if (questions.get(currentIndex).skipAudio) {
                        soundControls.setVisibility(View.VISIBLE);
                    } else {
                        soundControls.setVisibility(View.GONE);
                    }

                    // The video player is set up before the sound player for each new page.
                    setupVideoPlayer();
                    setupSoundPlayer();
                    //endregion


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //endregion


            loadPraiseMessages();

            // Shuffling and taking the first entry picks a random praise for the right-answer
            // panel.
            Collections.shuffle(praiseMessages);
            praiseText.setText(praiseMessages.get(0));

            if (!questions.get(currentIndex).autoPlay) {
                playQuestionAudio();
            }

            saveReviewedBook();
            setupSoundPlayer();

            // The ExoPlayer must exist before setupVideoPlayer runs, because that method stops it
            // first.
            ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
            exoPlayer = builder.build();
            setupVideoPlayer();


        }

    }

    //region Set Sound Player
    public final void setupSoundPlayer() {


        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
        int hasSoundFile = 0;
        soundPosition = 0.0;
        playStateIcon = (ImageView) findViewById(R.id.img_playState);

        soundSeekBar = (CircularSeekBar) findViewById(R.id.seek_soundFile);
        soundSeekBar.setClickable(false);
        soundSeekBar.setEnabled(false);
        soundSeekBar.setProgress(0.0f);


        soundControls = (LinearLayout) findViewById(R.id.linear_controls_sound_file);
        ImageView seekForward = (ImageView) findViewById(R.id.img_soundFileFastForward);
        ImageView seekBackward = (ImageView) findViewById(R.id.img_soundFileFastBackward);
        soundFullTimeText = (TextView) findViewById(R.id.txt_soundFileFullTime);
        soundCurrentTimeText = (TextView) findViewById(R.id.txt_soundFileCurrentTime);
        String fileName = "";


        // The audio book always has a file, other sources only when skipAudio is set; the name is
        // cut at its last ".mp3", so "lesson1.mp3" gives "lesson1".
        if (selectedBookId == Book.audioBookId) {
            hasSoundFile = 1;
            fileName = questions.get(currentIndex).audioFile;
            fileName = fileName.substring(0, fileName.lastIndexOf(".mp3"));
        } else {
            if (questions.get(currentIndex).skipAudio) {
                soundControls.setVisibility(View.VISIBLE);
                fileName = questions.get(currentIndex).audioFile;
                fileName = fileName.substring(0, fileName.lastIndexOf(".mp3"));
                hasSoundFile = 1;
            } else {
                soundControls.setVisibility(View.GONE);
            }

            // Video pages hide the sound controls; pages without video hide the video card.
            if (questions.get(currentIndex).hasVideo)
                soundControls.setVisibility(View.GONE);
            else
                playerCard.setVisibility(View.GONE);
        }
        int millis = 0;
        if (hasSoundFile != 0) {
            // MediaPlayer.create returns null when the file cannot be opened, so the length falls
            // back to 0.
            mediaPlayer = MediaPlayer.create(currentActivity, Uri.parse(downloadsDir + "/listening/" + fileName));

            millis = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
            // Formats minutes and leftover seconds: 125000 ms gives 2 minutes and 125 - 120 = 5
            // seconds, shown as "02:05".
            soundFullTimeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
            ));
            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = null;
            soundSeekBar.setMax(millis);


        }
        // Copy for the listeners; it stays 0 when there is no file, which blocks every forward
        // skip.
        final int fullTime = millis;

        seekForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves only while the result stays within the file: at 0 of an 8000 ms file one
                // 5000 ms skip is allowed and a second, reaching 10000, is refused.
                if (soundPosition + seekForwardMs <= fullTime) {
                    soundPosition = soundPosition + seekForwardMs;
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo((int) soundPosition);
                }
            }
        });

        seekBackward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves back only to a position above 0: from 5000 ms a 5000 ms step would reach 0
                // and is refused.
                if (soundPosition - seekBackMs > 0) {
                    soundPosition = soundPosition - seekBackMs;
                    if (mediaPlayer != null)
                        mediaPlayer.seekTo((int) soundPosition);
                }
            }
        });


        ImageView playSound = (ImageView) findViewById(R.id.img_playSoundFile);
        playSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Toggles between playing and paused according to isPlaying rather than the
                // player's own state.
                if (isPlaying == false) {

                    try {
                        String fileName = "";
                        if (questions.get(currentIndex).skipAudio) {
                            fileName = questions.get(currentIndex).audioFile;
                            fileName = fileName.substring(0, fileName.lastIndexOf(".mp3"));
                        }
                        if (mediaPlayer != null) {
                            if (isPlaying == false) {
                                mediaPlayer.start();
                            } else {
                                mediaPlayer.stop();
                            }
                        } else {

                            soundSeekBar.setProgress(0.0f);
                            playStateIcon.setImageResource(R.drawable.ic_play);

                            // The first press creates the player from the page's file and attaches
                            // a completion listener.
                            mediaPlayer = MediaPlayer.create(G.context, Uri.parse(downloadsDir + "/listening/" + fileName));
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.stop();
                                mediaPlayer.release();
                                mediaPlayer = MediaPlayer.create(G.context, Uri.parse(downloadsDir + "listening/" + fileName));
                            }
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new PlayCompletionListener(LearnEnglishTestActivity.this));

                        }


                    } catch (Exception e) {
                        // a sound that does not load leaves the player stopped
                        e.printStackTrace();
                        return;
                    }
                    // The icon and flag change only after playback started without an exception.
                    playStateIcon.setImageResource(R.drawable.ic_pause);
                    isPlaying = true;
                    // the progress updater is posted on the handler that was current before it got replaced
                    Handler previousHandler = handler;
                    if (previousHandler != null) {
                        previousHandler.removeCallbacks(progressUpdater);
                        handler = new Handler();
                    }
                    // ProgressRunnable is given the activity; this is the runnable removed again
                    // in setupSoundPlayer and onDestroy.
                    progressUpdater = new ProgressRunnable(LearnEnglishTestActivity.this);
                    previousHandler.postDelayed(progressUpdater, 0);

                } else {
                    // Pausing keeps the position, so the next press resumes from there.
                    playStateIcon.setImageResource(R.drawable.ic_play);

                    mediaPlayer.pause();
                    isPlaying = false;
                }
            }
        });

    }
    //endregion

    //region Submit Answer

    public final void submitAnswer(boolean skip) {
        if (skip) {
            answerSelected = true;
            shouldAdvance = true;
            answeredCount++;
        }
        hideKeyboard(currentActivity);

        rightAnswerBox.setVisibility(View.GONE);
        // Set after the last page was answered correctly; completeLesson finishes the activity,
        // while the rest of this call still runs.
        if (endTestPending)
            completeLesson();

        if (!answerSelected) {
            Toast.makeText(LearnEnglishTestActivity.this, getLocalizedString(G.context, R.string.toast_should_enter_all_choices), Toast.LENGTH_SHORT).show();
            return;
        }

        // Sound file playback stops whenever the learner submits or moves on.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            isPlaying = false;
            playStateIcon.setImageResource(R.drawable.ic_play);


        }

        // Second press: move to the next page, slide the hint button out if it was shown, and stop
        // any speech still playing.
        if (shouldAdvance) {
            int next = questionPager.getCurrentItem() + 1;
            questionPager.setCurrentItem(next);
            if (showHintAnimation)
                YoYo.with(Techniques.SlideOutRight)
                        .delay(100)
                        .duration(200)
                        .playOn(hintButton);

            if (textToSpeechInitializer != null)
                textToSpeechInitializer.player.stop();
            return;
        }

        boolean correct = false;

        // Translation boxes are hidden first and shown again only for the types that have
        // translations.
        rightTranslationBox.setVisibility(View.GONE);
        wrongTranslationBox.setVisibility(View.GONE);



        // The correct answer goes into both panels by default; several types replace the wrong
        // panel text below.
        wrongAnswerText.setText((String) correctAnswers.get(new Integer(currentIndex)));
        if (currentQuestionType == 11) {
            String html = highlightBlanks(questions.get(currentIndex).wordItem.text);
            wrongAnswerText.setText(Html.fromHtml(html, null, null));
        }

        rightAnswerText.setText((String) correctAnswers.get(new Integer(currentIndex)));
        rightAnswerTranslation.setText((String) LearnEnglishTestActivity.answerTranslations.get(new Integer(currentIndex)));
        wrongAnswerTranslation.setText(((String) LearnEnglishTestActivity.answerTranslations.get(new Integer(currentIndex))));

        // When G.isPersian is false for the translation, both translation titles get the fixed
        // title text.
        if (answerTranslations.containsKey(currentIndex) && !G.isPersian((String) answerTranslations.get(currentIndex))) {

            wrongAnswerTranslationTitle.setText("عبارت انگلیسی");
            rightAnswerTranslationTitle.setText("عبارت انگلیسی");
        }


        // Hint boxes are shown only for a hint that is not blank.
        String hint = (String) answerHints.get(currentIndex);
        if (!hint.trim().equals("") && !hint.equals("")) {
            rightAnswerHintBox.setVisibility(View.VISIBLE);
            wrongAnswerHintBox.setVisibility(View.VISIBLE);
            rightAnswerHintText.setText(hint);
            wrongAnswerHintText.setText(hint);

        } else {
            rightAnswerHintBox.setVisibility(View.GONE);
            wrongAnswerHintBox.setVisibility(View.GONE);
        }
        int type = currentQuestionType;

        // Text read aloud after checking; it starts as the stored correct answer and each type may
        // replace it.
        String textToPronounce = (String) correctAnswers.get(currentIndex);

        switch (type) {
            case 1:
                // Fill-the-blank: a correct answer shows the sentence with the learner's text in
                // the blank, a wrong one shows it with the first accepted answer, and that
                // sentence is spoken.
                CategoryProgress.FillQuestion fillQuestion = LearnEnglishTestActivity.questions.get(currentIndex).getFillQuestion();

                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                String finalResult = "";
                correct = LearnEnglishTestActivity.isSentenceAnswerCorrect();

                if (correct) {

                    finalResult = LearnEnglishTestActivity.fillSentenceBlank(fillQuestion.sentence);
                } else {

                    String firstChoicePart = LearnEnglishTestActivity.firstChoicePart(fillQuestion.answer);
                    String wrongResult = "";
                    if (fillQuestion.sentence.indexOf("....") > 0) {
                        wrongResult = fillQuestion.sentence.replace("....", firstChoicePart);
                    } else {
                        wrongResult = firstChoicePart;
                    }

                    finalResult = wrongResult;
                    wrongAnswerText.setText(finalResult);
                }

                textToPronounce = finalResult;

                break;

            case 2:
                // Types 2, 4 and 5 are counted correct without any comparison.
                correct = true;
                break;
            case 6:
            case 7:
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);

                correct = LearnEnglishTestActivity.isWordAnswerCorrect();
                // The spoken form is the stored answer before "@@", with letter-by-letter answers
                // joined.
                String normalizedAns = normalizeSpokenAnswer(LearnEnglishTestActivity.questions.get(currentIndex).matchItem.answer);
                textToPronounce = normalizedAns;
                break;
            case 8:
                // A wrong answer lists every accepted form on its own line, "go00went" showing
                // "go" and "went" on two lines, and only the first is spoken.
                correct = LearnEnglishTestActivity.isSentenceAnswerCorrect();
                String[] arrayOfCorrectAnsParts = LearnEnglishTestActivity.questions.get(currentIndex).matchItem.answer.split("00");


                if (correct) {

                    String result = LearnEnglishTestActivity.fillSentenceBlank(LearnEnglishTestActivity.questions.get(currentIndex).matchItem.answer);
                    textToPronounce = result;
                    break;
                }


                textToPronounce = arrayOfCorrectAnsParts[0];
                String wrongResult = "";
                for (int j = 0; j < arrayOfCorrectAnsParts.length; j++) {

                    String part = arrayOfCorrectAnsParts[j];

                    if (j != 0)
                        wrongResult += "\n";

                    wrongResult += part;
                }

                wrongAnswerText.setText(wrongResult);
                break;


            // Same as type 8, with the translation boxes shown.
            case 9:
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);
                correct = LearnEnglishTestActivity.isSentenceAnswerCorrect();
                arrayOfCorrectAnsParts = LearnEnglishTestActivity.questions.get(currentIndex).matchItem.answer.split("00");


                if (correct) {

                    String result = LearnEnglishTestActivity.fillSentenceBlank(LearnEnglishTestActivity.questions.get(currentIndex).matchItem.answer);
                    textToPronounce = result;
                    break;
                }


                textToPronounce = arrayOfCorrectAnsParts[0];
                wrongResult = "";
                for (int j = 0; j < arrayOfCorrectAnsParts.length; j++) {

                    String part = arrayOfCorrectAnsParts[j];

                    if (j != 0)
                        wrongResult += "\n";
                    wrongResult += part;
                }

                wrongAnswerText.setText(wrongResult);
                break;
            case 3:
                // The wrong panel shows the correct option, put into the question's blank when
                // there is one; the spoken text prefers the item's sentence when it is not empty.
                CategoryProgress.ProgressItem question = LearnEnglishTestActivity.questions.get(currentIndex);
                CategoryProgress.ChoiceQuestion choiceQuestion = question.choiceQuestion;
                String answerText = textToPronounce;
                List<CategoryProgress.ChoiceOption> options = choiceQuestion.options;
                for (CategoryProgress.ChoiceOption option : options) {
                    if (!option.correct)
                        continue;
                    answerText = option.text;
                    if (choiceQuestion.question.indexOf("....") > 0) {
                        answerText = choiceQuestion.question.replace("....", answerText);
                    }
                    wrongAnswerText.setText(answerText);
                    break;
                }

                if (!question.choiceQuestion.sentence.equals(null) && !question.choiceQuestion.sentence.equals("")) {
                    answerText = question.choiceQuestion.sentence;
                }

                textToPronounce = answerText;

                // typedAnswer is compared with the option index stored by buildAnswerMaps,
                // ignoring case.
                correct = typedAnswer.toLowerCase().equals(((String) correctAnswers.get(currentIndex)).toLowerCase());
                break;
            case 4:
                rightAnswerBox.setVisibility(View.VISIBLE);
                correct = true;

                break;
            case 5:
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);

                correct = true;
                break;
            case 10:
                rightTranslationBox.setVisibility(View.VISIBLE);
                wrongTranslationBox.setVisibility(View.VISIBLE);

                correct = LearnEnglishTestActivity.isWordAnswerCorrect();
                textToPronounce = normalizeSpokenAnswer(LearnEnglishTestActivity.questions.get(currentIndex).sentenceItem.answer);
                break;

            case 11:
                // The comparison ignores case, spaces, line breaks and the (( )) markers:
                // "((Good)) morning" and "good morning" both become "goodmorning".
                correct = spokenText.toLowerCase()
                        .replaceAll("\\(\\(", "")
                        .replaceAll("\\)\\)", "")
                        .replaceAll(" ", "")
                        .replaceAll("\n", "")
                        .trim()

                        .equals(((String) correctAnswers.get(currentIndex))
                                .replaceAll("\\(\\(", "")
                                .replaceAll("\\)\\)", "")
                                .replaceAll("\n", "")
                                .replaceAll(" ", "")
                                .toLowerCase()
                                .trim()
                        );


                break;
        }


        if (correct) {

            answeredCount++;
            continueLabel.setText(getLocalizedString(getApplicationContext(), R.string.btn_continue_text));

            // On the last page the label changes to end the test and the next press completes the
            // lesson.
            if (isLastQuestion) {
                continueLabel.setText(getLocalizedString(getApplicationContext(), R.string.btn_end_test));
                endTestPending = true;
            }

            continueButton.setBackgroundResource(R.drawable.learn_english_bg_green_gradient_button);
            rightAnswerLayout.setVisibility(View.VISIBLE);
            wrongAnswerBox.setVisibility(View.GONE);

            // Each feedback sound gets its own player, freed by ReleasePlayerListener when it
            // finishes.
            MediaPlayer player = MediaPlayer.create(currentActivity, R.raw.correct);
            player.setOnCompletionListener(new ReleasePlayerListener());
            player.start();


            YoYo.with(Techniques.SlideInUp)
                    .delay(0)
                    .duration(400)
                    .playOn(rightAnswerLayout);

            showHintAnimation = false;

        } else {

            CategoryProgress.ProgressItem currentQuestion = questions.get(currentIndex);

            // a wrongly answered question is asked again at the end
            questions.add(currentQuestion);
            // Maps and adapter are refreshed so the appended page has answer entries and appears
            // in the pager.
            buildAnswerMaps();
            pagerAdapter.notifyDataSetChanged();


            // Lets the next press advance even though the answer was wrong.
            answerSelected = true;

            continueLabel.setText(getLocalizedString(getApplicationContext(), R.string.btn_got_it_text));
            continueButton.setBackgroundResource(R.drawable.learn_english_bg_red_gradient_round_button);

            wrongAnswerBox.setVisibility(View.VISIBLE);
            rightAnswerLayout.setVisibility(View.GONE);


            YoYo.with(Techniques.SlideInUp)
                    .delay(0)
                    .duration(400)
                    .playOn(wrongAnswerBox);


            // A repeat now follows, so the current page is no longer the last one.
            isLastQuestion = false;

            MediaPlayer player = MediaPlayer.create(currentActivity, R.raw.wrong);
            player.setOnCompletionListener(new ReleasePlayerListener());
            player.start();

            // The hint button appears only in book lessons.
            if (selectedBookId != 0) {
                hintButton.setVisibility(View.VISIBLE);
                YoYo.with(Techniques.SlideInRight)
                        .delay(0)
                        .duration(400)
                        .playOn(hintButton);
            }
            showHintAnimation = true;
        }


        // Pages not read aloud on arrival speak the answer now, while autoPlay pages speak only
        // fill-the-blank answers. Type 11 pages instead update their web view or the wrong panel
        // after 400 ms, unless the item is silent.
        if (!questions.get(currentIndex).autoPlay) {
            if (currentQuestionType == 11) {
                if (!questions.get(currentIndex).wordItem.silent) {
                    if (correct) {
                        String phrase = (String) htmlContents.get(currentIndex);
                        // The HTML before the script tag is loaded into this page's web view.
                        String clean = phrase.substring(0, phrase.indexOf("<script>"));
                        WebView wv = (WebView) webViews.get(currentIndex);
                        delayHandler = new Handler();
                        delayHandler.postDelayed(new HtmlLoadRunnable(wv, clean), 400);
                    } else {
                        String html = highlightBlanks(questions.get(currentIndex).wordItem.text);
                        TextView tv = wrongAnswerText;
                        delayHandler = new Handler();
                        delayHandler.postDelayed(new TextRevealRunnable(tv, html), 400);
                    }
                }
            } else {
                speakDelayed(textToPronounce);
            }
        } else {
            if (currentQuestionType == 1) {
                speakDelayed(textToPronounce);
            }
        }
        // The next press of continue advances to the next page.
        shouldAdvance = true;
        if (LearnEnglishCategoriesActivity.testEnabled) {
            // Percentage of answers given so far. With answeredCount 4 and totalWords 10 this
            // stores 30. totalWords is set once in onCreate, so appended repeats do not change it.
            int percentage = (int) ((((float) answeredCount - 1) / (float) totalWords) * 100);
            // The percentage is stored as a string under the category id and saved with the other
            // categories.
            AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.currentCategoryId + "", percentage + "");
            saveLearnedCategories(AppSettings.categoryProgress);

        }
        isWordDataChanged = true;
    }
    //endregion

    public void speak(View v) {
        String word = (String) correctAnswers.get(currentIndex);
        String txt = word;
        if (currentQuestionType == 7)
            txt = normalizeSpokenAnswer(word);

        txt = firstChoicePart(txt);
        speakDelayed(txt);


    }

    /**
     * Same text as speak, run through SpeakRunnable after 400 ms instead of speakDelayed.
     */
    public void slowSpeak(View v) {
        String word = (String) correctAnswers.get(currentIndex);
        String txt = word;
        if (currentQuestionType == 7)
            txt = normalizeSpokenAnswer(word);
        txt = firstChoicePart(txt);
        delayHandler  = new Handler();
        delayHandler.postDelayed(new SpeakRunnable(txt),400);
    }

    public final String normalizeSpokenAnswer(String word) {
        // Text before the first "@@" is returned without further change.
        if (word.indexOf(separator) > -1)
            return word.substring(0, word.indexOf(separator));
        String trimmedWord = word.trim();
        String[] wordParts = trimmedWord.split(" ");
        boolean hasLargeParts = false;
        for (String part : wordParts) {
            if (part.trim().length() > 1)
                hasLargeParts = true;
        }
        // answers made of single letters are spoken without spaces
        if (!hasLargeParts) {
            // "c a t" becomes "cat", while "a cat" keeps its space because "cat" is longer than
            // one letter.
            word = word.replaceAll(" ", "");
        }


        return word;
    }

    /**
     * Passes the fill sentence, blank marker included, to speakDelayed.
     */
    public void speakFillInTheBlanksQuestion(View v) {
        String txt = questions.get(currentIndex).getFillQuestion().sentence;
        speakDelayed(txt);
    }

    public void speakChoicesQuestion(View v) {
        String txt = questions.get(currentIndex).choiceQuestion.question;
        speakDelayed(txt);
    }

    /**
     * Releases players, the recognizer and the Realm, and stops progress updates so nothing keeps
     * running after the screen is gone.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (textToSpeechInitializer != null)
            textToSpeechInitializer.player.stop();
        // The categories screen learns that no animation is pending once this screen is gone.
        LearnEnglishCategoriesActivity.hasPendingAnimation = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(progressUpdater);
        progressUpdater = null;
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        // The Realm opened in onCreate is closed last, after the players and the recognizer.
        realm.close();
    }

    // region set video player
    public final void setupVideoPlayer() {
        exoPlayer.stop();

        PlayerView playerView = (PlayerView) findViewById(R.id.playerView);
        if (questions.get(currentIndex).hasVideo)
            playerCard.setVisibility(View.VISIBLE);
        else
            playerCard.setVisibility(View.GONE);

        // Extensions are removed wherever they occur, ".mpeg4" before ".mpeg" so "clip.mpeg4"
        // becomes "clip" rather than "clip4".
        String mediaRef = questions.get(currentIndex).videoFile
                .replace(".mp4", "")
                .replace(".mkv", "")
                .replace(".mov", "")
                .replace(".mpeg4", "")
                .replace(".mpeg", "")
                .replace(".MP4", "")
                .replace(".MKV", "")
                .replace(".MOV", "")
                .replace(".MPEG4", "")
                .replace(".MPEG", "");
        String videoPath = downloadsDir + "/listening/" + mediaRef;
        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            Log.e("VideoTest", "File not found: " + videoPath);
            return;
        }

        playerView.setPlayer(exoPlayer);

        Uri mediaUrl = Uri.fromFile(videoFile);

        exoPlayer.setMediaItem(MediaItem.fromUri(mediaUrl));
        exoPlayer.prepare();
        exoPlayer.play();
        playerView.setUseController(true);

        // A timeout of 0 keeps the controls from hiding on their own.
        playerView.setControllerShowTimeoutMs(0);
    }
    //endregion

    //region Load Praise Messages
    public final void loadPraiseMessages() {
        praiseMessages = new ArrayList<>();
        if (AppSettings.language.equals("fa")) {
            praiseMessages.add("آفرین !");
            praiseMessages.add("مرحبا !");
            praiseMessages.add("عالی بود !");
            praiseMessages.add("گل کاشتی !");
        } else {
            praiseMessages.add("Awesome !");
            praiseMessages.add("Great !");
            praiseMessages.add("Cool !");
            praiseMessages.add("Excellent !");
            praiseMessages.add("Well done !");
        }
    }

    //endregion

    @Override
    public final void onPause() {
        // Pauses playback and resets the icon and flag so the next play press resumes where it
        // stopped.
        super.onPause();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.pause();
            isPlaying = false;
            playStateIcon.setImageResource(R.drawable.ic_play);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Texts and praise messages are reloaded on every resume.
        wrongAnswerTitle.setText(getLocalizedString(this, R.string.activity_learn_english_incorrect_txt));
        loadPraiseMessages();
        // A new recognizer and intent are made on every resume, the old recognizer released. The
        // microphone icon reflects whether recognition is available.
        checkSpeechRecognition();
        if (speechRecognizer != null)
            speechRecognizer.destroy();
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(LearnEnglishTestActivity.this);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, AppSettings.speechLanguage);
        if (!isSpeechAvailable)
            microphoneIcon.setImageResource(R.drawable.ic_microphone_disabled);
        else
            microphoneIcon.setImageResource(R.drawable.ic_microphone);
    }

    /**
     * Records the lesson as finished, resets the learning state of lesson words that are new or at
     * level 0, then opens the follow-up test if there is one and closes the screen.
     */
    public final void completeLesson() {
        List<CategoryProgress.ProgressItem> items = new ArrayList<>();

        boolean hasPronunciationItems = false;

        // Looks for speaking items, types 4 and 5, in the cached lesson for this category.
        CategoryProgress previousLessonProgress = CategoryProgress.byCategory.get(LearnEnglishCategoriesActivity.currentCategoryId);
        if (previousLessonProgress != null) {
            items = new ArrayList(previousLessonProgress.items);
            if (items.size() != 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).contentType == 5 ||
                            items.get(i).contentType == 4) {

                        hasPronunciationItems = true;
                        break;
                    }

                }
            }
        }

        // The current and the last category ids get the same marker: "np-t-f" when the lesson has
        // speaking items but pronunciation is off, "t-f" otherwise.
        if (hasPronunciationItems && !LearnEnglishCategoriesActivity.pronunciationEnabled) {
            AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.currentCategoryId, "np-t-f");

            AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.lastCategoryId, "np-t-f");
        } else {
            AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.currentCategoryId, "t-f");

            AppSettings.categoryProgress.put(LearnEnglishCategoriesActivity.lastCategoryId, "t-f");
        }
        saveLearnedCategories(AppSettings.categoryProgress);
        List catWordList = WordQueries.getWordsByCategory(LearnEnglishCategoriesActivity.currentCategoryId);
        for (Object wordObj : catWordList) {
            Word wordInLesson = (Word) wordObj;
            if (wordInLesson != null) {

                // Only words whose level in WordQueries.wordLevels is -1 or 0 are touched; each is
                // set to level 0 with review time 0 in its own transaction, and the cached level
                // is updated to match.
                if ((Integer) WordQueries.wordLevels.get(wordInLesson.getId()) == -1 ||
                        (Integer) WordQueries.wordLevels.get(wordInLesson.getId()) == 0) {

                    realm.beginTransaction();
                    // the stored word itself is updated, so its other columns (book, category...) stay
                    Word wordInDB = wordInLesson;
                    wordInDB.level = 0;
                    wordInDB.nextReviewTime = 0L;
                    WordQueries.wordLevels.put(wordInDB.id, wordInDB.level);
                    realm.copyToRealmOrUpdate(wordInDB);
                    realm.commitTransaction();
                    isWordDataChanged = true;


                }
            }
        }

        Intent activityToGo = null;

        // Same follow-up choice as in onCreate: contentType 1 opens the listening test, 2 the
        // reading test.
        if (hasNextTest) {
            switch ((lessonItems.get(0)).contentType) {
                case 1:
                    activityToGo = new Intent(LearnEnglishTestActivity.this, ListeningTestActivity.class);
                    break;
                case 2:
                    activityToGo = new Intent(LearnEnglishTestActivity.this, ReadingTestActivity.class);
                    break;
            }

            activityToGo.putExtra("categoryId", "" + LearnEnglishCategoriesActivity.currentCategoryId);

            startActivity(activityToGo);
        }
        finish();
    }

    /**
     * Reads the question aloud on arrival: fill sentences and choice questions up to the first
     * "00", listening match answers cut, cleaned and normalized. Returns early for items with
     * their own audio, for text G.isPersian accepts and for empty or "null" text; type 11 and
     * silent choice questions say nothing.
     */
    public final void playQuestionAudio() {
        CategoryProgress.ProgressItem question = questions.get(currentIndex);
        if (question.skipAudio)
            return;
        String audioText = "";
        boolean silent = false;
        switch (question.contentType) {
            case 1:
                audioText = firstChoicePart(question.getFillQuestion().sentence);
                break;
            case 7:
            case 9:
                String answer = question.matchItem.answer;
                if (answer.indexOf(separator) > -1)
                    answer = answer.substring(0, answer.indexOf(separator));
                answer = G.cleanAnswer(answer);
                answer = firstChoicePart(answer);
                answer = normalizeSpokenAnswer(answer);
                audioText = answer;
                break;
            case 3:
                CategoryProgress.ChoiceQuestion choiceQuestion = question.choiceQuestion;
                silent = choiceQuestion.silent;
                audioText = firstChoicePart(choiceQuestion.question);
                break;
            case 11:
                silent = true;
                break;
        }
        if (G.isPersian(audioText) || audioText.equals("") || audioText.equals("null"))
            return;
        if (!silent)
            speakDelayed(audioText);
    }

    /**
     * Called from page JavaScript with a tapped word; looks it up and opens a word card, or shows
     * a no-match toast.
     */
    public final class WordPopUpBridge {

        @JavascriptInterface
        public void showWordPopUp(String txt) {

            // Reset first so a failed lookup never opens the card for an earlier word.
            WordQueries.currentWordId = 0;
            // Lowercased, with digits and ":;.?!" removed: "Stories?" becomes "stories".
            txt = txt.toLowerCase();
            txt = txt.replaceAll("\\d", "");
            txt = txt.replaceAll("[:;.?!]", "");

            boolean found = false;
            // A separate Realm is opened and closed here because WebView calls interface methods
            // on a background thread and a Realm instance is bound to the thread that opened it.
            Realm realm = Realm.getDefaultInstance();

            try {
                RealmQuery rq = realm.where(Word.class);
                rq.equalTo("word", txt, Case.SENSITIVE);
                Word word = (Word) rq.findFirst();
                if (word != null) {
                    found = true;
                    WordQueries.currentWordId = word.getId();
                }
                if (!found) {
                    // try the word without a common English suffix
                    if (!txt.endsWith("ies"))
                        for (int i = 0; i < englishSuffixes.length; i++) {
                            // Each suffix in englishSuffixes is tried in order and the first stem
                            // that exists as a word wins.
                            if (txt.endsWith(englishSuffixes[i])) {
                                String stem = txt.substring(0, txt.length() - englishSuffixes[i].length());
                                RealmQuery rq2 = realm.where(Word.class);
                                rq2.equalTo("word", stem, Case.SENSITIVE);
                                Word word2 = (Word) rq2.findFirst();
                                if (word2 != null) {
                                    found = true;
                                    WordQueries.currentWordId = word2.getId();
                                    break;
                                }
                            }
                        }
                    else {
                        // Words ending in "ies" try only the "y" form: "stories" looks up "story".
                        String stem = txt.substring(0, txt.length() - 3) + "y";

                        RealmQuery rq2 = realm.where(Word.class);
                        rq2.equalTo("word", stem, Case.SENSITIVE);
                        Word word2 = (Word) rq2.findFirst();
                        found = true;
                        WordQueries.currentWordId = word2.getId();
                    }

                }

                // An id above 0 means a match was found.
                if (WordQueries.currentWordId > 0) {
                    WordCardBottomSheet wordCardBottomSheet = new WordCardBottomSheet();
                    wordCardBottomSheet.show(getSupportFragmentManager(),
                            "addToCartBottomSheet");
                } else {
                    Toast.makeText(G.context, getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(G.context, getLocalizedString(G.context, R.string.toast_no_word_matches_selection), Toast.LENGTH_SHORT).show();
            } finally {
                realm.close();
            }


        }


    }

}

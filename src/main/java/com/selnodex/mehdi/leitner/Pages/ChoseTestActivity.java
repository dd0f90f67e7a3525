/*
 * Lets the user pick a vocabulary test and a Leitner review mode, then starts the matching test
 * screen. onCreate binds the views and queues a three-step first-run tour. onResume reads the
 * stored review mode into the mode icon, scans every word in WordQueries.allWords and sets five
 * availability flags that decide which tests can start. The click handlers are wired by name from
 * the layout; they read those flags, set the shared BaseActivity.testType and start
 * ChoicesTestActivity or MixAndMatchTestActivity, or show a toast when too few words qualify. The
 * flags are only filled in onResume, so the handlers rely on it having run first.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.WordQueries;
import data.Word;

import settings.AppSettings;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import java.util.ArrayList;

public class ChoseTestActivity extends BaseActivity {

    public CardView cardFourChoices, cardMixAndMatch;
    public ImageView leitnerModeImage;
    public Button fillInTheBlanksButton;
    public Button shuffleEToPButton;
    public Button shuffleEToEButton;
    /**
     * Each flag is recomputed from scratch in every onResume. The fill-in-the-blanks flag and both
     * four-choice flags need at least four qualifying words; the two mix-and-match flags need only
     * one.
     */
    public boolean fillInTheBlanksAvailable = false,
            choicesPToEAvailable = false,
            choicesEToEAvailable = false,
            mixAndMatchEToEAvailable = false,
            mixAndMatchEToPAvailable = false;
    /**
     * Padding in pixels, applied on all four sides of the review-mode icon each time its
     * background and image are swapped, so all three modes show the icon at the same inset.
     */
    public int iconPadding = 30;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_test);

        cardFourChoices = findViewById(R.id.card_4choices);
        cardMixAndMatch = findViewById(R.id.card_mixAndMatch);
        leitnerModeImage = findViewById(R.id.img_leitner_mode);
        fillInTheBlanksButton = findViewById(R.id.btn_goToFillInTheBlanks);
        shuffleEToPButton = findViewById(R.id.btn_goToShuffleEToP);
        shuffleEToEButton = findViewById(R.id.btn_goToShuffleEToE);

        // The tour steps run in the order they are added below: the four-choices card, then the
        // review-mode icon, then the mix-and-match card.
        ShowcaseConfig tourConfig = new ShowcaseConfig();
        tourConfig.setDelay(200L);
        MaterialShowcaseSequence tourSequence = new MaterialShowcaseSequence(
                ChoseTestActivity.this
        );

        MaterialShowcaseView.Builder builder;

        // Each step is built with a fresh builder, and only the variable is reused, so settings
        // from one step never carry into the next.
        builder = new MaterialShowcaseView.Builder(ChoseTestActivity.this);
        builder.setTarget(cardFourChoices);
        builder.setContentText(R.string.tour_choices_go_to_card);
        builder.setDismissOnTouch(true);
        builder.setShapePadding(BaseActivity.tourShapePadding);
        builder.withRectangleShape();
        builder.renderOverNavigationBar();
        // singleUse ties the step to this id so the library shows it once; changing the id string
        // would show the step again to users who have already seen it.
        builder.singleUse("goTo4ChoicesShowCase");
        tourSequence.addSequenceItem(builder.build());

        builder = new MaterialShowcaseView.Builder(ChoseTestActivity.this);
        builder.setTarget(leitnerModeImage);
        builder.setContentText(R.string.chose_Leitner_review_mode);
        builder.setDismissOnTouch(true);
        builder.setShapePadding(BaseActivity.tourShapePadding);
        builder.withRectangleShape();
        builder.renderOverNavigationBar();
        builder.singleUse("chooseLeitnerReviewModeShowCase");
        tourSequence.addSequenceItem(builder.build());

        builder = new MaterialShowcaseView.Builder(ChoseTestActivity.this);
        builder.setTarget(cardMixAndMatch);
        builder.setContentText(R.string.tour_chose_test_mix_and_match);
        builder.setDismissOnTouch(true);
        builder.singleUse("goToMixAndMatch");
        builder.setShapePadding(BaseActivity.tourShapePadding);
        builder.withRectangleShape();
        builder.renderOverNavigationBar();
        tourSequence.addSequenceItem(builder.build());
        tourSequence.setConfig(tourConfig);
        tourSequence.start();
    }

    @SuppressLint("ResourceType")
    @Override
    public final void onResume() {
        super.onResume();

        // reviewModeIndex is 0, 1 or 2 when it is set from the picker dialog below; any other
        // value matches no case and leaves the icon as the layout defines it.
        int reviewMode = AppSettings.reviewModeIndex;
        // Tests need at least four words
        if (WordQueries.allWords.where().count() < 4L) finish();
        switch (reviewMode) {
            case 0:
                leitnerModeImage.setBackgroundResource(R.drawable.bg_blue_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_no_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                break;
            case 1:
                leitnerModeImage.setBackgroundResource(R.drawable.bg_orange_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_easy_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                break;
            case 2:
                leitnerModeImage.setBackgroundResource(R.drawable.bg_red_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_hard_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                break;
        }

        // One candidate list per test variant; only their sizes are used once the scan ends.
        ArrayList<Word> fillInTheBlanksWords = new ArrayList<>();
        ArrayList<Word> mixAndMatchEToPWords = new ArrayList<>();
        ArrayList<Word> mixAndMatchEToEWords = new ArrayList<>();
        ArrayList<Word> choicesEToEWords = new ArrayList<>();
        ArrayList<Word> choicesPToEWords = new ArrayList<>();

        // Reset before the scan so that a word deleted since the last visit can bring a count back
        // under its threshold and turn that test off again.
        fillInTheBlanksAvailable = false;
        mixAndMatchEToEAvailable = false;
        mixAndMatchEToPAvailable = false;
        choicesEToEAvailable = false;
        choicesPToEAvailable = false;

        for (Word w : WordQueries.allWords) {
            if (!w.getExample().equals("null") && w.getExample() != "null" && w.getExample().toLowerCase().contains(w.getWord().toLowerCase())) {
                fillInTheBlanksWords.add(w);
            }
            // Words with an English definition go into both English-to-English lists, and words
            // with a meaning go into the other two lists, so each choice list and its
            // mix-and-match partner always hold the same words.
            if (!w.getEnglishMeaningHtml().equals("null") && w.getEnglishMeaningHtml() != "null") {
                choicesEToEWords.add(w);
                mixAndMatchEToEWords.add(w);
            }
            if (!w.getMeaning().equals("null") && w.getMeaning() != "null") {
                choicesPToEWords.add(w);
                mixAndMatchEToPWords.add(w);
            }
        }

        // The thresholds differ. With three words that have a usable example, fill-in-the-blanks
        // stays off, while a single word with a meaning is enough to set mixAndMatchEToPAvailable.
        if (fillInTheBlanksWords.size() >= 4)
            fillInTheBlanksAvailable = true;
        if (mixAndMatchEToPWords.size() > 0)
            mixAndMatchEToPAvailable = true;
        if (mixAndMatchEToEWords.size() > 0)
            mixAndMatchEToEAvailable = true;
        if (choicesEToEWords.size() >= 4)
            choicesEToEAvailable = true;
        if (choicesPToEWords.size() >= 4)
            choicesPToEAvailable = true;
        // This only greys the button out, or gives it back its colour; it stays clickable.
        // goToChoicesTestActivityFillInTheBlanks checks the flag again and shows a toast instead.
        fillInTheBlanksButton.setBackground(ContextCompat.getDrawable(this, fillInTheBlanksAvailable ? R.drawable.bg_blue_gradient_button : R.drawable.bg_gray_gradient_button));
        // Orange when the matching mix-and-match flag is set, grey otherwise; as with the button
        // above, only the background changes and the button is not disabled.
        shuffleEToPButton.setBackground(ContextCompat.getDrawable(this, mixAndMatchEToPAvailable ? R.drawable.bg_orange_gradient_button : R.drawable.bg_gray_gradient_button));
        shuffleEToEButton.setBackground(ContextCompat.getDrawable(this, mixAndMatchEToEAvailable ? R.drawable.bg_orange_gradient_button : R.drawable.bg_gray_gradient_button));
    }

    /**
     * Shows the review-mode picker. Each of the three rows updates the icon,
     * AppSettings.reviewMode (taken from reviewModes at the same index),
     * AppSettings.reviewModeIndex and the saved preference, keeping them in step so that onResume,
     * which reads reviewModeIndex, redraws the same icon next time.
     */
    public void chooseLeitnerReviewMode(View view) {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the AlertDialog attaches the view itself through
        // setView.
        View dialogLayout = inflater.inflate(R.layout.dialog_review_leitner_mode, null, false);
        dialog.setView(dialogLayout);

        LinearLayout linear_no = dialogLayout.findViewById(R.id.linear_leitner_mode_no);
        linear_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leitnerModeImage.setBackgroundResource(R.drawable.bg_blue_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_no_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                // The mode object and its index are assigned together so they always point at the
                // same entry of reviewModes.
                AppSettings.reviewMode = AppSettings.reviewModes.get(0);
                AppSettings.reviewModeIndex = 0;
                // The stored value is the same index as reviewModeIndex.
                prefsEditor.putInt("RefUseChoicesAsLeitnerChoice", 0);
                prefsEditor.commit();
                dialog.dismiss();
            }
        });
        LinearLayout linear_easy = dialogLayout.findViewById(R.id.linear_leitner_mode_easy);
        linear_easy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leitnerModeImage.setBackgroundResource(R.drawable.bg_orange_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_easy_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                AppSettings.reviewMode = AppSettings.reviewModes.get(1);
                AppSettings.reviewModeIndex = 1;
                prefsEditor.putInt("RefUseChoicesAsLeitnerChoice", 1);
                prefsEditor.commit();
                dialog.dismiss();
            }
        });
        LinearLayout linear_hard = dialogLayout.findViewById(R.id.linear_leitner_mode_hard);
        linear_hard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                leitnerModeImage.setBackgroundResource(R.drawable.bg_red_gradient_button);
                leitnerModeImage.setImageResource(R.drawable.ic_review_mode_hard_white);
                leitnerModeImage.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
                AppSettings.reviewMode = AppSettings.reviewModes.get(2);
                AppSettings.reviewModeIndex = 2;
                prefsEditor.putInt("RefUseChoicesAsLeitnerChoice", 2);
                prefsEditor.commit();
                dialog.dismiss();
            }
        });
        // The cancel listener does nothing; an AlertDialog button closes the dialog by itself
        // after its listener returns.
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_cancel), new LeitnerModeCancelListener());
        dialog.show();
    }

    public void gotoTranslateToEnglish(View view) {
        startActivity(new Intent(this, TranslateSentencePToETestActivity.class));
    }

    public void goToSpellingTestActivity(View view) {
        startActivity(new Intent(this, PronunciationTestActivity.class));
    }

    public void goToListeningTestActivity(View view) {
        startActivity(new Intent(this, ListenAndReorderPhraseTestActivity.class));
    }

    /**
     * Sets the shared BaseActivity.testType to 1 before starting ChoicesTestActivity. When fewer
     * than four words have a usable example, nothing starts and only the toast appears.
     */
    public void goToChoicesTestActivityFillInTheBlanks(View view) {
        if (fillInTheBlanksAvailable) {
            Intent intent = new Intent(this, ChoicesTestActivity.class);
            BaseActivity.testType = 1;
            startActivity(intent);
        } else
            Toast.makeText(this, getResources().getString(R.string.toast_no_fill_In_the_blanks_questions), Toast.LENGTH_SHORT).show();

    }

    /**
     * Uses one three-row dialog for the four-choice test. The E-to-P row sets testType 3, the
     * E-to-E row sets 4 and the P-to-E row sets 2. The E-to-P and P-to-E rows both check
     * choicesPToEAvailable, while the E-to-E row checks choicesEToEAvailable. The dialog closes
     * only when a test starts, so after a toast the user can still pick another row.
     */
    public void chooseWordMeaningMode(View view) {

        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_word_meaning_test_mode, null, false);
        dialog.setView(dialogLayout);

        LinearLayout linear_EToP = dialogLayout.findViewById(R.id.linear_meaning_test_EToP);
        linear_EToP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choicesPToEAvailable) {
                    Intent intent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
                    BaseActivity.testType = 3;
                    startActivity(intent);
                    // Dismissed after startActivity, so when the user comes back this screen is
                    // shown without the picker open.
                    dialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_fill_In_the_blanks_questions_EtoP), Toast.LENGTH_SHORT).show();

            }
        });
        LinearLayout linearEToE = dialogLayout.findViewById(R.id.linear_meaning_test_EToE);
        linearEToE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choicesEToEAvailable) {
                    Intent intent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
                    BaseActivity.testType = 4;
                    startActivity(intent);
                    dialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_fill_In_the_blanks_questions_EtoE), Toast.LENGTH_SHORT).show();

            }
        });
        LinearLayout linearPToE = dialogLayout.findViewById(R.id.linear_meaning_test_PToE);
        linearPToE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choicesPToEAvailable) {
                    Intent intent = new Intent(ChoseTestActivity.this, ChoicesTestActivity.class);
                    BaseActivity.testType = 2;
                    startActivity(intent);
                    dialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_fill_In_the_blanks_questions_EtoP), Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_cancel), new WordMeaningCancelListener());
        dialog.show();
    }

    /**
     * Reuses the dialog layout from chooseWordMeaningMode for the mix-and-match test. The
     * remaining rows set testType 3 or 4 and check the mix-and-match flags, which need only one
     * qualifying word.
     */
    public void chooseMatchMeaningMode(View view) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = getLayoutInflater();
        ViewGroup dialogLayout = (ViewGroup) inflater.inflate(R.layout.dialog_word_meaning_test_mode, null, false);
        dialog.setView(dialogLayout);

        LinearLayout linear_EToP = dialogLayout.findViewById(R.id.linear_meaning_test_EToP);
        linear_EToP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mixAndMatchEToPAvailable) {
                    // The application context only names the target class here; startActivity is
                    // still called on this activity, so the new screen opens in the current task.
                    Intent intent = new Intent(getApplicationContext(), MixAndMatchTestActivity.class);
                    BaseActivity.testType = 3;
                    startActivity(intent);
                    dialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getLocalizedString(getApplicationContext(), R.string.toast_no_fill_In_the_blanks_questions_EtoP), Toast.LENGTH_SHORT).show();
            }
        });
        LinearLayout linearEToE = dialogLayout.findViewById(R.id.linear_meaning_test_EToE);
        linearEToE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mixAndMatchEToEAvailable) {
                    Intent intent = new Intent(getApplicationContext(), MixAndMatchTestActivity.class);
                    BaseActivity.testType = 4;
                    startActivity(intent);
                    dialog.dismiss();
                } else
                    Toast.makeText(getApplicationContext(), getLocalizedString(getApplicationContext(), R.string.toast_no_fill_In_the_blanks_questions_EtoE), Toast.LENGTH_SHORT).show();

            }
        });
        LinearLayout linearPToE = dialogLayout.findViewById(R.id.linear_meaning_test_PToE);
        // Hidden because there is no mix-and-match flag for the P-to-E direction, so only E-to-P
        // and E-to-E are offered.
        linearPToE.setVisibility(View.GONE);
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.btn_cancel), new MatchMeaningCancelListener());
        dialog.show();
    }

    /**
     * All three cancel listeners are empty; no choice is saved until a row is tapped, so
     * cancelling has nothing to undo.
     */
    class LeitnerModeCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
        }
    }

    class WordMeaningCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int i) {

        }
    }

    class MatchMeaningCancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int i) {

        }
    }
}

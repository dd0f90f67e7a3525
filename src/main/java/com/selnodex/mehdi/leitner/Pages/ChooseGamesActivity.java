/*
 * Lets the player pick a word game and a play mode, and change the name shown on the screen. Each
 * game button stores its number in the shared static selectedGame and opens a dialog: hangman and
 * spelling bee go through showGameModeDialog, which offers high-score and leitner modes, while
 * word search shows a two-option dialog of its own. The dialogs' click listeners are handed this
 * activity and the dialog, and openSelectedGame maps gameMode and selectedGame to the activity to
 * start. onCreate works out hasShortWords once, and showGameModeDialog reads it to enable or grey
 * out the leitner mode.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import data.Word;
import data.WordQueries;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import app.playback.LeitnerModeClickListener;
import app.playback.UserNameConfirmListener;
import app.playback.CancelClickListener;
import app.playback.PersianToEnglishModeClickListener;
import app.playback.EnglishToEnglishModeClickListener;
import app.playback.HighScoreModeClickListener;
import app.playback.NoOpClickListener;

import settings.AppSettings;

import enums.ContentType;

/**
 * Game picker. selectedGame records the tapped game (1 hangman, 2 word search, 3 spelling bee), and
 * openSelectedGame turns it into an activity.
 */
public class ChooseGamesActivity extends BaseActivity {

	
	public ImageView spellingBeeButton;
	public ImageView hangmanButton;
	public ImageView wordSearchButton;
	public TextView welcomeText;

	/**
	 * Stays false unless onCreate finds a word made only of letters and spaces with fewer than
	 * four space-separated parts.
	 */
	public boolean hasShortWords = false;
	
	public ProgressBar progressBar;

	// the three pulsing game buttons' animations
	public YoYo.YoYoString[] pulses;
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// the pulses would otherwise run on and keep the destroyed screen's views
		for (YoYo.YoYoString pulse : pulses) pulse.stop();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Every return to this screen sets selectedGame to 4, a value none of the game buttons set.
		selectedGame = 4;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_games);

		hangmanButton = (ImageView) findViewById(R.id.img_goToHangmanGame);
		spellingBeeButton = (ImageView) findViewById(R.id.img_goToSpellingBeeGame);
		wordSearchButton = (ImageView) findViewById(R.id.img_goToWordSearchGame);
		progressBar = (ProgressBar) findViewById(R.id.progress_changeUserName);
		welcomeText = (TextView) findViewById(R.id.txt_userName);
		welcomeText.setText(getLocalizedString(G.context, R.string.games_activity_welcome_text) + " " + pendingUserName);

		TextView instructionsText = (TextView) findViewById(R.id.txt_instructions);
		instructionsText.setText(getLocalizedString(G.context, R.string.games_activity_high_score_instruction));

		((ImageView) findViewById(R.id.img_changeUserName)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ChooseGamesActivity thisActivity = ChooseGamesActivity.this;


				AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
				// The English title is set first and replaced only for language fa, so every other
				// language keeps the English one.
				builder.setTitle(("Change Username (max 20 characters)"));
				if (AppSettings.language.equals("fa"))
					builder.setTitle(("\u062a\u063a\u06cc\u06cc\u0631 \u0646\u0627\u0645 \u06a9\u0627\u0631\u0628\u0631\u06cc (\u062d\u062f\u0627\u06a9\u062b\u063120 \u06a9\u0627\u0631\u0627\u06a9\u062a\u0631)"));

				final EditText input = new EditText(thisActivity);
				LinearLayout container = new LinearLayout(thisActivity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				// Margins are in pixels: 100 on each side and 60 above keep the field off the
				// dialog edges.
				params.setMargins(100, 60, 100, 0);
				input.setText(pendingUserName);
				input.setTextSize(14);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
				input.requestFocus();
				// The LengthFilter enforces the 20-character cap the title states; longer typed or
				// pasted text is cut at 20 characters.
				input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
				input.setLayoutParams(params);
				container.addView(input);


				builder.setView(container);

				// The confirm listener is handed the input field itself, so the name is taken from
				// it only when confirm is tapped.
				builder.setPositiveButton(getResources().getString(R.string.btn_confirm), new UserNameConfirmListener(thisActivity, input));

				builder.setNegativeButton(getResources().getString(R.string.btn_cancel), new CancelClickListener());
				AlertDialog dialog = builder.create();
				// Setting the soft input mode before show makes the keyboard open together with
				// the dialog.
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				dialog.show();

			}
		});
		((ImageView) findViewById(R.id.img_speak)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The speak image opens the high scores screen rather than any speech.
				Intent showHighScores = new Intent(G.context, HighScoresActivity.class);
				ChooseGamesActivity.this.startActivity(showHighScores);
			}
		});


		// 100000 repeats of 1500 ms come to about 41.7 hours, so the pulse runs for as long as the
		// screen is open. The 500, 1000 and 0 ms delays keep the three buttons from pulsing in
		// step. onDestroy stops them.
		pulses = new YoYo.YoYoString[] {
				YoYo.with(Techniques.Pulse).duration(1500).delay(500).repeat(100000).playOn(hangmanButton),
				YoYo.with(Techniques.Pulse).duration(1500).delay(1000).repeat(100000).playOn(spellingBeeButton),
				YoYo.with(Techniques.Pulse).duration(1500).repeat(100000).playOn(wordSearchButton) };



		hangmanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// selectedGame is set before the dialog opens, since openSelectedGame reads it
				// once a mode is chosen.
				selectedGame = 1;

				showGameModeDialog(ChooseGamesActivity.this);
			}

		});

		wordSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedGame = 2;

				final ChooseGamesActivity thisActivity = ChooseGamesActivity.this;

				// Word search gets its own dialog, and its two rows open the game through the
				// listeners below, each given the dialog as well.
				AlertDialog dialog = new AlertDialog.Builder(thisActivity).create();
				LayoutInflater inflater = thisActivity.getLayoutInflater();
				View dialogView = inflater.inflate(R.layout.dialog_choose_game_difficulty, null, false);

				dialog.setView(dialogView);

				TextView easyText = (TextView) dialogView.findViewById(R.id.txt_easyMode);
				TextView hardText = (TextView) dialogView.findViewById(R.id.txt_hardMode);

				ImageView easyImage = (ImageView) dialogView.findViewById(R.id.img_easyMode);
				ImageView hardImage = (ImageView) dialogView.findViewById(R.id.img_hardMode);

				LinearLayout persianToEnglishGame = (LinearLayout) dialogView.findViewById(R.id.linear_choosePTOE);

				LinearLayout englishTestGame = (LinearLayout) dialogView.findViewById(R.id.linear_chooseETOE);

				persianToEnglishGame.setOnClickListener(new PersianToEnglishModeClickListener(thisActivity, dialog));
				englishTestGame.setOnClickListener(new EnglishToEnglishModeClickListener(thisActivity, dialog));


				dialog.show();
			}
		});

		spellingBeeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedGame = 3;

				showGameModeDialog(ChooseGamesActivity.this);
			}

		});

		// the leitner mode needs at least one plain word of fewer than four parts
		for (Word w : WordQueries.allWords) {
			// Example: "give up" passes with two parts, "take it or leave it" fails with five, and
			// "rock'n'roll" fails the letter check; the split uses the trimmed word, the regex the
			// original, and the loop stops at the first match.
			String trimmedWord = w.getWord().trim();

			String[] words = trimmedWord.split(" ");
			if (w.getWord().matches("[a-zA-Z ]+") && words.length < 4) {
				hasShortWords = true;
				break;
			}
		}
	}



	/**
	 * Takes a ChooseGamesActivity, not any activity, because the leitner card depends on its
	 * hasShortWords; texts are localized through the base class's currentActivity.
	 */
	public static void showGameModeDialog(final ChooseGamesActivity activity) {

		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.dialog_choose_game_mode, null, false);

		dialog.setView(dialogView);

		TextView selectedGameText = (TextView) dialogView.findViewById(R.id.txt_selectGameMode);
		selectedGameText.setText(getLocalizedString(currentActivity, R.string.games_activity_txt_select_game_mode));

		TextView champModeText = (TextView) dialogView.findViewById(R.id.txt_beTheChamp);
		champModeText.setText(getLocalizedString(currentActivity, R.string.games_activity_champ_mode));

		TextView leitnerModeText = (TextView) dialogView.findViewById(R.id.txt_selectListMode);
		leitnerModeText.setText(getLocalizedString(currentActivity, R.string.games_activity_leitner_mode));

		CardView leitnerModeCard = (CardView) dialogView.findViewById(R.id.card_chooseLeitnerMode);
		LinearLayout leitnerModeBackground = (LinearLayout) dialogView.findViewById(R.id.linear_chooseLeitnerMode);

		CardView champModeCard = (CardView) dialogView.findViewById(R.id.card_chooseHighScoreMode);

		champModeCard.setOnClickListener(new HighScoreModeClickListener(activity, dialog));

		// Without a short word the leitner card is greyed and given NoOpClickListener in place of
		// the leitner listener, while the high-score card stays active either way.
		if (activity.hasShortWords == false) {
			leitnerModeBackground.setBackgroundColor(Color.LTGRAY);
			leitnerModeCard.setOnClickListener(new NoOpClickListener());
		}
		else {
			leitnerModeCard.setOnClickListener(new LeitnerModeClickListener(activity, dialog));
			leitnerModeBackground.setBackgroundColor(Color.WHITE);
		}



		dialog.show();

	}

	/**
	 * Leitner index 0 picks a game by the selectedGame index (0 hangman, 1 word search, 2 spelling
	 * bee), and index 1 opens the statistics books. For any other index the intent is still null
	 * when startActivity is reached.
	 */
	public static void openSelectedGame(ChooseGamesActivity activity) {

		Intent gameIntent = null;
		// selectedLevel first holds the gameMode index and is then reused inside case 0 for the
		// selectedGame index.
		int selectedLevel = ContentType.getIndex(gameMode);
		switch (selectedLevel) {
		case 0:
		{
			selectedLevel = ContentType.getIndex(selectedGame);
			switch (selectedLevel) {
			case 0:
				gameIntent = new Intent(G.context, HangmanGameActivity.class);
				break;
			case 1:
				gameIntent = new Intent(G.context, WordSearchActivity.class);
				break;
			case 2:
				gameIntent = new Intent(G.context, SpellingBeeGameActivity.class);
				break;
			}
			break;
		}
		case 1:
		{
			gameIntent = new Intent(G.context, StatisticBooksActivity.class);
			break;
		}
		}

		activity.startActivity(gameIntent);
	}

	public static final int defaultIndex = 0;



}

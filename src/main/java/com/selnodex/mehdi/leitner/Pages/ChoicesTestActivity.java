/*
 * Runs a multiple-choice test over a shuffled word list, one word per pager page. onSetupHook
 * fills the static words list and sets currentWord to its first entry, and onCreate expects both
 * to be ready, since it reads words.size() and currentWord.getExample(). Each page change updates
 * currentWord, the progress display and, with auto-pronounce on, queued speech; scheduleNextPage
 * moves the pager and marks the last word. The static answer counts are reset in onCreate, and
 * showResults turns them into the shared chart fields before opening PieChartActivity.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import data.Word;
import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import app.playback.ScrollToCurrentPageTask;

import utils.TextToSpeechInitializer;
import settings.AppSettings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

import enums.ContentType;

import com.github.mikephil.charting.data.PieEntry;

import adapters.ChoicesPagerAdapter;

import com.github.mikephil.charting.utils.ColorTemplate;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

public class ChoicesTestActivity extends BaseActivity
{

	public static ViewPager pager;

	public static ArrayList<Word> words = new ArrayList<>();

	public static Word currentWord;
	public static Button continueButton;

	public TextView completedText;

	public ChoicesPagerAdapter adapter;

	public static Word lastWord;
	public static boolean isPageChanging = false;
	public ProgressBar progressBar;

	public MaterialShowcaseView showcaseView;

	public static int correctCount = 0;
	public static int wrongCount = 0;
	public static boolean isLastWord = false;
	public Realm realm;
	public ChoicesTestActivity activity;

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choices_test);
		realm = Realm.getDefaultInstance();
		activity = this;

		isLastWord = false;
		// a page change still pending from a test closed early must not block this one
		isPageChanging = false;

		linearToolbar.setVisibility(View.GONE);
		correctCount = 0;
		wrongCount = 0;

		progressBar = (ProgressBar) findViewById(R.id.progress_completedWords);
		// The bar starts at 1 because the first page is already on screen, so 10 words read 1 of
		// 10.
		progressBar.setMax(words.size());
		progressBar.setProgress(1);

		completedText = (TextView) findViewById(R.id.txt_completedWords);
		completedText.setText(1 + "/" + words.size());

		adapter = new ChoicesPagerAdapter(words, activity, testType, realm);

		pager = (ViewPager) findViewById(R.id.viewPager_choicesTest);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int arg0)
			{

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{

			}

			@Override
			public void onPageSelected(final int pos)
			{
				Word previousWord = currentWord;
				fillChartData();
				currentWord = words.get(pos);
				// Page and list indexes match, so page 4 of 10 shows words.get(4) and the text
				// "5/10".
				progressBar.setProgress(pos + 1);
				completedText.setText(pos + 1 + "/" + words.size());
				if (AppSettings.autoPronounce)
				{
					// Test type 1 speaks the cleaned example, type 2 speaks nothing, and every
					// other type speaks the word itself.
					if (ContentType.isSame(testType, 1))
					{
						final String textToRead = extractPronunciationText(currentWord.getExample());
						speakDelayed(textToRead);
					}
					else if (!ContentType.isSame(testType, 2))
					{
						final String textToRead = currentWord.getWord();
						speakDelayed(textToRead);
					}
				}

			}
		});

		completedText = (TextView) findViewById(R.id.txt_completedWords);

		continueButton = (Button) findViewById(R.id.btn_continue);

		lastWord = words.get(words.size() - 1);

		// The listener above handles page changes, so speech for the first page is started here in
		// the same way.
		if (AppSettings.autoPronounce)
		{
			if (ContentType.isSame(testType, 1))
			{
				final String textToRead = extractPronunciationText(currentWord.getExample());
				speakDelayed(textToRead);
			}
			else if (!ContentType.isSame(testType, 2))
			{
				final String textToRead = currentWord.getWord();
				speakDelayed(textToRead);
			}
		}

	}

	public static void scheduleNextPage(int delay)
	{
		// The speech executor is shut down so it takes no new work, and a fresh initializer takes
		// its place for the next page.
		textToSpeechInitializer.executor.shutdown();
		textToSpeechInitializer = new TextToSpeechInitializer(G.context);

		isPageChanging = true;

		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				int currentIndex = pager.getCurrentItem();
				pager.setCurrentItem(currentIndex + 1);
				// currentWord is set by onPageSelected for the page just selected; with 5 words,
				// moving from index 3 to 4 reaches the last word, so the button gets the end-test
				// text.
				if (currentWord.getId() == ChoicesTestActivity.lastWord.getId())
				{
					isLastWord = true;
					continueButton.setText(R.string.btn_end_test);
				}

				isPageChanging = false;
			}
		}, delay);
	}

	public static String extractPronunciationText(String text)
	{
		//delete html tags
		text = String.valueOf(Html.fromHtml(Html.fromHtml(text).toString()));
		String cleanPattern = "\\<[^>]*>";
		text = text.replaceAll(cleanPattern, "");

		// when a second entry exists, keep only the first one
		int startIndex = text.indexOf("1.");
		int finishIndex = text.indexOf("2.");
		// Example: "1. run fast 2. run away" keeps " run fast "; with no "2." past the start the
		// text is kept whole.
		if (finishIndex > 0)
			text = text.substring(startIndex + 2, finishIndex);

		// Pattern.quote makes regex characters in the word literal; for "run", " run fast "
		// becomes " , fast ".
		String cleanerPattern = "(?i)" + Pattern.quote(currentWord.getWord());
		text = text.replaceAll(cleanerPattern, ",");

		return text;
	}

	@Override
	public final void onResume()
	{
		super.onResume();

		if (!ContentType.isSame(testType, 1))
		{
			pager.postDelayed(new ScrollToCurrentPageTask(ChoicesTestActivity.this), 400);
		}
	}

	@Override
	public final void onSetupHook()
	{
		getIntent();

		words = new ArrayList<>();

		// Type 1 keeps only examples that contain the word ignoring case, so
		// extractPronunciationText always has an occurrence to replace.
		if (ContentType.isSame(testType, 1))
			for (Word w : WordQueries.allWords)
				if (!w.getExample().equals("null") && w.getExample() != "null" && w.getExample().toLowerCase().contains(w.getWord().toLowerCase()))
					words.add(w);

		if (ContentType.isSame(testType, 4))
			for (Word w : WordQueries.allWords)
				if (!w.getEnglishMeaningHtml().equals("null") && w.getExample() != "null")
					words.add(w);
		if (ContentType.isSame(testType, 3) || ContentType.isSame(testType, 2))
			for (Word w : WordQueries.allWords)
				if (!w.getMeaning().equals("null") && w.getExample() != "null")
					words.add(w);

		Collections.shuffle(words);

		// At least one word must pass the filters, as get(0) throws on an empty list.
		currentWord = words.get(0);

	}

	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		realm.close();
	}

	@Override
	public final void onBackPressed()
	{
		if (correctCount > 0 || wrongCount > 0)
			showResults();
		super.onBackPressed();
	}

	public void onNextWordPressed(View view)
	{

		scheduleNextPage(100);

		// isLastWord is read before the delayed move runs, so the press that lands on the last
		// word only changes the button text and the next press ends the test.
		if (isLastWord)
			close(view);

	}

	public void close(View view)
	{


		if (correctCount > 0 || wrongCount > 0)
			showResults();
		else
			finish();
	}


	public final void showResults()
	{
		fillChartData();
		chartLabel = "";
		chartCaption = getLocalizedString(ChoicesTestActivity.this, R.string.activity_chart_pie_chart_result_text);
		startActivity(new Intent(activity, PieChartActivity.class));
		finish();
	}

	public final void fillChartData()
	{
		chartEntries.clear();
		chartColors.clear();

		// A zero count adds no entry, so the pie has no empty slice; colours are added in step
		// with entries so both lists share indexes, e.g. 3 correct and 0 wrong give one entry and
		// one colour.
		if (correctCount > 0)
		{
			chartEntries.add(new PieEntry(correctCount, getLocalizedString(ChoicesTestActivity.this, R.string.activity_chart_pie_chart_label_correct)));
			chartColors.add(ColorTemplate.rgb("#2AF598"));
		}

		if (wrongCount > 0)
		{
			chartEntries.add(new PieEntry(wrongCount, getLocalizedString(ChoicesTestActivity.this, R.string.activity_chart_pie_chart_label_wrong)));
			chartColors.add(ColorTemplate.rgb("#FE2493"));
		}
	}


}

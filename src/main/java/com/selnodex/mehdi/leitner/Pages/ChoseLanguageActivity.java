/*
 * Shown at startup to choose the app language. It first deletes, for each name in
 * WordQueries.lists, the list file and five companion files from the app's files directory, then
 * restores a saved language. If the licence was already accepted, it starts the splash screen on a
 * cleared task; otherwise each language button sets the locale and opens the licence screen.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import data.WordQueries;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import settings.AppSettings;

import java.io.File;

public class ChoseLanguageActivity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// remove the database files left by every word list
		for (String list : WordQueries.lists) {
			String lockFileName = list + ".lock";
			String noteFileName = list + ".note";
			String backupLogFileName = list + ".backup-log";
			String backupRealmFileName = list + ".v20.backup.realm";
			String managementFileName = list + ".management";

			deleteRecursively(new File(G.context.getFilesDir(), managementFileName));
			deleteRecursively(new File(G.context.getFilesDir(), lockFileName));
			deleteRecursively(new File(G.context.getFilesDir(), noteFileName));

			deleteRecursively(new File(G.context.getFilesDir(), list));

			deleteRecursively(new File(G.context.getFilesDir(), backupRealmFileName));
			deleteRecursively(new File(G.context.getFilesDir(), backupLogFileName));
		}



		selectedGame = 4;
		// The language is replaced only when one was saved, so otherwise AppSettings.language
		// keeps its current value.
		if (prefs.contains("RefApplicationLanguage"))
			AppSettings.language = prefs.getString("RefApplicationLanguage", "en");

		Boolean agreedValue = prefs.getBoolean("RefAgreedToLicence", false);
		if (agreedValue) {
			Intent splashIntent = new Intent(G.context, SplashScreenActivity.class);
			splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(splashIntent);
			// finish() does not end onCreate, so the layout below is still set and the
			// pronunciation setting still read.
			finish();
		}

		setContentView(R.layout.activity_chose_language);
		linearToolbar.setVisibility(View.GONE);

		// Pronunciation tests default to enabled when the preference was never stored.
		AppSettings.pronunciationTestsEnabled = prefs.getBoolean("RefEnablePronunciationTests", true);

	}

	public void onEnglishClicked(View view) {
		setAppLocale("en");
		startActivity(new Intent(G.context, LicenceAgreementActivity.class));
	}

	public void onPersianClicked(View view) {
		setAppLocale("fa");
		startActivity(new Intent(G.context, LicenceAgreementActivity.class));
	}
}

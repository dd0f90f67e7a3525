/*
 * Shows how many words sit in each Leitner level, either for one book (when the intent carries
 * parentCategoryId) or for every Word in Realm. onSetupHook gathers the word ids into wordIds,
 * sorts them into levelMap buckets keyed -1 to 8 by WordQueries.wordLevels, and builds title with
 * the word count. onCreate reads those results, so they must already be in place when it runs; it
 * sets the title and fills ten bars through setLevelProgress. Bucket -1 holds words with no usable
 * level and feeds the unread bar.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.Book;
import data.BookCatalog;
import data.Word;
import data.WordQueries;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StatisticsActivity extends BaseActivity {

    /**
     * Maps a level (-1 to 8) to the word ids at that level. Each id in wordIds is added to exactly
     * one bucket.
     */
    public HashMap levelMap = new HashMap<Integer, List<Integer>>();
    public ArrayList wordIds = new ArrayList<Integer>();

    public String title;

    public ProgressBar progressUnread, progressLevel0, progressLevel1, progressLevel2, progressLevel3, progressLevel4, progressLevel5, progressLevel6, progressLevel7, progressLevel8;
    public TextView txtProgressUnread, txtProgressLevel0, txtProgressLevel1, txtProgressLevel2, txtProgressLevel3, txtProgressLevel4, txtProgressLevel5, txtProgressLevel6, txtProgressLevel7, txtProgressLevel8;

    @Override
    public final void onSetupHook() {
        Intent myIntent = getIntent();

        // All ten buckets exist before sorting, so setLevelProgress always finds a list for levels
        // -1 to 8.
        for (int i = -1; i <= 8; i++) levelMap.put(i, new ArrayList<Integer>());

        if (myIntent.hasExtra("parentCategoryId")) {
            String categoryId = myIntent.getStringExtra("parentCategoryId");

            // SecondLoginResponseTask stores these ids in BookCatalog.bookWordIds as strings,
            // while the Realm branch adds Integer ids; the parse below handles both through
            // toString().
            wordIds.addAll(BookCatalog.bookWordIds.get(categoryId));

            Book book = Book.findById(categoryId);
            title = book.title;
            title += " (" + wordIds.size() + ")";
        } else {
            // The ids are copied into wordIds before the Realm instance is closed, so nothing
            // later touches the query results.
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Word> words = realm.where(Word.class).findAll();
            for (Word word : words) {
                wordIds.add(word.getId());
            }
            realm.close();

            title = "All Words";
            title += " (" + wordIds.size() + ")";
        }

        List<Integer> wordIdsByLevel = new ArrayList<Integer>();
        for (int i = 0; i < wordIds.size(); i++) {
            int wordId = 0;
            try {
                // If parsing fails, the id stays 0 and is still placed in a bucket, so the bar
                // counts still add up to wordIds.size().
                wordId = Integer.parseInt(wordIds.get(i).toString());
            } catch (Exception e) {
                Toast.makeText(this, "hello", Toast.LENGTH_SHORT).show();
            }
            try {
                // A level outside -1..8 finds no bucket, so add throws on null and the catch puts
                // the id in -1. For example, a stored level of 9 shows up as unread.
                int level = WordQueries.wordLevels.get(wordId);
                List currentLevelList = (List) levelMap.get(level);
                currentLevelList.add(wordId);
                levelMap.put(level, currentLevelList);
            } catch (Exception e) {
                // Level not found.
                List currentLevelList = (List) levelMap.get(-1);
                currentLevelList.add(wordId);
                levelMap.put(-1, currentLevelList);
            }
        }
    }

    public final void setLevelProgress(ProgressBar progress, TextView txtProgress, int level) {
        List currentLevelList = (List) levelMap.get(level);

        // Each bar's maximum is the total word count. With 200 words and 50 at level 3, the
        // level-3 bar is a quarter full and its label reads 50.
        progress.setMax(wordIds.size());
        progress.setProgress(currentLevelList.size());

        txtProgress.setText("" + currentLevelList.size());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        linearStatistics.setVisibility(View.GONE);

        TextView statisticsTitle = (TextView) findViewById(R.id.txt_statisticsTitle);
        statisticsTitle.setText(title);

        progressUnread = (ProgressBar) findViewById(R.id.progress_unread);
        progressLevel0 = (ProgressBar) findViewById(R.id.progress_level0);
        progressLevel1 = (ProgressBar) findViewById(R.id.progress_level1);
        progressLevel2 = (ProgressBar) findViewById(R.id.progress_level2);
        progressLevel3 = (ProgressBar) findViewById(R.id.progress_level3);
        progressLevel4 = (ProgressBar) findViewById(R.id.progress_level4);
        progressLevel5 = (ProgressBar) findViewById(R.id.progress_level5);
        progressLevel6 = (ProgressBar) findViewById(R.id.progress_level6);
        progressLevel7 = (ProgressBar) findViewById(R.id.progress_level7);
        progressLevel8 = (ProgressBar) findViewById(R.id.progress_level8);

        txtProgressUnread = (TextView) findViewById(R.id.txt_progressUnread);
        txtProgressLevel0 = (TextView) findViewById(R.id.txt_progressLevel0);
        txtProgressLevel1 = (TextView) findViewById(R.id.txt_progressLevel1);
        txtProgressLevel2 = (TextView) findViewById(R.id.txt_progressLevel2);
        txtProgressLevel3 = (TextView) findViewById(R.id.txt_progressLevel3);
        txtProgressLevel4 = (TextView) findViewById(R.id.txt_progressLevel4);
        txtProgressLevel5 = (TextView) findViewById(R.id.txt_progressLevel5);
        txtProgressLevel6 = (TextView) findViewById(R.id.txt_progressLevel6);
        txtProgressLevel7 = (TextView) findViewById(R.id.txt_progressLevel7);
        txtProgressLevel8 = (TextView) findViewById(R.id.txt_progressLevel8);

        setLevelProgress(progressUnread, txtProgressUnread, -1);

        setLevelProgress(progressLevel0, txtProgressLevel0, 0);
        setLevelProgress(progressLevel1, txtProgressLevel1, 1);
        setLevelProgress(progressLevel2, txtProgressLevel2, 2);
        setLevelProgress(progressLevel3, txtProgressLevel3, 3);
        setLevelProgress(progressLevel4, txtProgressLevel4, 4);
        setLevelProgress(progressLevel5, txtProgressLevel5, 5);
        setLevelProgress(progressLevel6, txtProgressLevel6, 6);

        setLevelProgress(progressLevel7, txtProgressLevel7, 7);
        setLevelProgress(progressLevel8, txtProgressLevel8, 8);
    }
}

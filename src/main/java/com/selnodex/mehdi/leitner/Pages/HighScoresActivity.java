/*
 * Shows the leaderboard screen: onCreate starts one score request, binds the views and fills the
 * book spinner, and ScoresResponseListener later fills the score maps and calls setupTabs.
 * setupTabs builds four fixed pages from the lists under keys "0" to "3" and slides an indicator
 * view under the tabs as the pager scrolls. Each scroll callback records the page and calls
 * updateScoreText. That method builds a key from the page and bookId and shows the user's score
 * stored under that key. The maps and views must be ready before setupTabs runs, and it is called
 * from the response handler once parsing succeeds.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import b7.ScoreListFragment;

import data.Book;
import data.BookCatalog;
import c7.ScoreEntry;

import com.google.android.material.tabs.TabLayout;
import com.selnodex.mehdi.leitner.G;

import utils.HttpClientFactory;

import network.NoRetryPolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import enums.ContentType;

import z6.BookSpinnerAdapter;
import z6.ScorePagerAdapter;

/**
 * Displays the leaderboard/high-scores screen.
 * Shows the user's score and the top scores overall and for each game.
 */
public class HighScoresActivity extends BaseActivity {

    //region UI Components
    public View tabIndicator;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TextView scoreText;
    public ProgressBar progressBar;
    public Spinner bookSpinner;
    //endregion

    //region Data Storage
    public ArrayList<Book> books;
    /**
     * Score lists keyed by the server's section keys: "0" for the overall ranking, plus game, book
     * and game-book ids. The response handler replaces this map on each successful reply.
     */
    public HashMap<String, List<ScoreEntry>> scoresByKey = new HashMap<>();
    /**
     * The user's own score for each key in scoresByKey; updateScoreText reads it and shows 0 when
     * a key is missing.
     */
    public HashMap<String, ScoreEntry> userScoresByKey = new HashMap<>();
    /**
     * Keys from game_scores and book_scores; the response handler appends to this list and does
     * not clear it first, so a second reply adds duplicates.
     */
    public ArrayList<String> scoreKeys = new ArrayList<>();
    public ArrayList<String> gameBookKeys = new ArrayList<>();
    public HashMap<Integer, String> userNames = new HashMap<>();
    //endregion

    //region Tab Management
    public int tabWidth;
    /**
     * Last key built by updateScoreText; it starts as "0", the overall total.
     */
    public String scoreKey = "0";
    /**
     * "0" makes updateScoreText build plain page keys with no book part.
     */
    public String bookId = "0";
    public String scoresUrl = G.baseUrl + "/getAllScore";
    /**
     * Static, so onCreate replaces it with a new list to drop fragments left over from an earlier
     * instance.
     */
    public static ArrayList<ScoreListFragment> pageList = new ArrayList<>();
    public int selectedPage = 0;
    public ScorePagerAdapter pagerAdapter;

    /**
     * Updates the score text based on the current scoreKey.
     */
    public final void updateScoreText() {
        // Examples: bookId "0" and page 2 give "2"; bookId "5" and page 0 give "-5"; bookId "5"
        // and page 3 give "3-5".
        if (bookId.equals("0"))
            scoreKey = selectedPage + "";
        else if (selectedPage == 0)
            scoreKey = "-" + bookId;
        else
            scoreKey = selectedPage + "-" + bookId;
        // A key the server did not send shows "0" instead of failing.
        if (userScoresByKey.get(scoreKey) != null)
            this.scoreText.setText(userScoresByKey.get(scoreKey).score + "");
        else
            this.scoreText.setText("0");
    }

    /**
     * Sets up ViewPager tabs for the leaderboard categories:
     * 1. Total scores 2. Hangman 3. Word search 4. Spelling bee
     */
    public final void setupTabs() {
        this.pagerAdapter = new ScorePagerAdapter(getSupportFragmentManager());
        // A key absent from scoresByKey gives null here, e.g. "0" when total_scores was empty, and
        // that null is passed to the fragment as is.
        List<ScoreEntry> list0 = this.scoresByKey.get("0");
        ScoreListFragment f0 = new ScoreListFragment(this, list0);
        pageList.add(f0);
        pagerAdapter.addFragment(f0);

        List<ScoreEntry> list1 = this.scoresByKey.get("1");
        ScoreListFragment f1 = new ScoreListFragment(this, list1);
        pagerAdapter.addFragment(f1);
        pageList.add(f1);

        List<ScoreEntry> list2 = this.scoresByKey.get("2");
        ScoreListFragment f2 = new ScoreListFragment(this, list2);
        pagerAdapter.addFragment(f2);
        pageList.add(f2);

        List<ScoreEntry> list3 = this.scoresByKey.get("3");
        ScoreListFragment f3 = new ScoreListFragment(this, list3);
        pagerAdapter.addFragment(f3);
        pageList.add(f3);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 is more than the three other pages, so all four fragments stay alive while
        // swiping.
        viewPager.setOffscreenPageLimit(4);
        this.pagerAdapter.notifyDataSetChanged();
        // setupWithViewPager rebuilds the tabs from the adapter, so the icon views below must be
        // set after this call or they would be replaced.
        tabLayout.setupWithViewPager(this.viewPager);

        // each tab gets an icon as custom view; its tab view is refreshed if already created
        ImageView trophyIcon = new ImageView(this);
        trophyIcon.setImageResource(com.mehdi.selnodex.leitner.EnglishResult.R.drawable.ic_trophy);
        trophyIcon.setPadding(15, 15, 15, 15);
        TabLayout.Tab tab0 = tabLayout.getTabAt(0);
        tab0.setCustomView(trophyIcon);
        tabLayout.getTabAt(0).setText("");

        ImageView hangmanIcon = new ImageView(this);
        hangmanIcon.setImageResource(com.mehdi.selnodex.leitner.EnglishResult.R.drawable.img_hangman_5);
        hangmanIcon.setPadding(10, 10, 10, 10);
        TabLayout.Tab tab1 = tabLayout.getTabAt(1);
        tab1.setCustomView(hangmanIcon);
        tabLayout.getTabAt(1).setText("");

        ImageView wordSearchIcon = new ImageView(this);
        wordSearchIcon.setImageResource(com.mehdi.selnodex.leitner.EnglishResult.R.drawable.ic_word_search_game);
        wordSearchIcon.setPadding(15, 15, 15, 15);
        TabLayout.Tab tab2 = tabLayout.getTabAt(2);
        tab2.setCustomView(wordSearchIcon);
        tabLayout.getTabAt(2).setText("");

        ImageView spellingBeeIcon = new ImageView(this);
        spellingBeeIcon.setImageResource(com.mehdi.selnodex.leitner.EnglishResult.R.drawable.ic_spelling_bee);
        spellingBeeIcon.setPadding(15, 15, 15, 15);
        TabLayout.Tab tab3 = tabLayout.getTabAt(3);
        tab3.setCustomView(spellingBeeIcon);
        tabLayout.getTabAt(3).setText("");

        // Posted so the width is read after layout; e.g. a 1080 px strip over 4 tabs gives a 270
        // px indicator.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabWidth = tabLayout.getWidth() / tabLayout.getTabCount();

                FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
                indicatorParams.width = tabWidth;
                tabIndicator.setLayoutParams(indicatorParams);
            }
        });

        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) tabIndicator.getLayoutParams();
                // The page is recorded here rather than in onPageSelected, so the score text
                // follows the scroll as it happens.
                selectedPage = position;
                // E.g. halfway from page 1 to page 2 with 270 px tabs: (1 + 0.5) * 270 = 405 px of
                // left margin, so the indicator moves with the finger.
                int margin = (int) ((position + positionOffset) * tabWidth);
                indicatorParams.leftMargin = margin;
                tabIndicator.setLayoutParams(indicatorParams);
                updateScoreText();
            }
        };
        // register the page change listener on the pager's listener list
        this.viewPager.addOnPageChangeListener(pageChangeListener);

        // Page preselection depends on the ordinal of BaseActivity.selectedGame. Other ordinals leave
        // page 0 selected.
        int game = ContentType.getIndex(BaseActivity.selectedGame);
        // Game ordinals 0, 1 and 2 map to pages 1, 2 and 3; page 0 is the overall total.
        if (game == 0) {
            //hangman
            viewPager.setCurrentItem(1);
            // The tab is selected 200 ms later on this thread's looper, after the current setup
            // work has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(1).select();
                }
            }, 200);
        } else if (game == 1) {
            //wordSearch
            viewPager.setCurrentItem(2);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(2).select();
                }
            }, 200);
        } else if (game == 2) {
            //Spelling bee
            tabLayout.setScrollPosition(3, 0.0f, true, true);
            // This branch only scrolls the tab strip. Selecting tab 3 later moves the pager,
            // because the TabLayout is bound to the ViewPager.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(3).select();
                }
            }, 200);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mehdi.selnodex.leitner.EnglishResult.R.layout.activity_high_scores);

        // progressBar is found before sendRequest because sendRequest shows it. The other views
        // are bound after the call, which works because Volley delivers the reply on the main
        // thread only after onCreate returns.
        progressBar = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.progress_LoadHighScores);
        pageList = new ArrayList<>();

        sendRequest("getHighScores", scoresUrl);

        TextView userNameText = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.txt_userName);
        userNameText.setText(pendingUserName);
        linearToolbar.setVisibility(View.GONE);

        scoreText = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.txt_userScore);
        tabLayout = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.tab);
        tabIndicator = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.indicator);
        viewPager = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.viewPager);

        //set book list
        books = BookCatalog.getBooks();
        // Removes the excluded book and the books listed in gameExcludedBookIds, so neither
        // appears in the spinner.
        books.remove(Book.excludedBook);
        for (String removedBookId : BaseActivity.gameExcludedBookIds) {
            Book book = Book.findById(removedBookId);
            books.remove(book);
        }

        // Extra entry with id "0", the same value that updateScoreText treats as no book filter.
        books.add(new Book("0", 0, "0", 0, "All Books",
                "Collection Of Your Leitner Words", 1, "books_all.jpg", 1, 1, 0, 0));
        Collections.sort(books, new BookComparator());

        //set bookSpinner
        bookSpinner = findViewById(com.mehdi.selnodex.leitner.EnglishResult.R.id.spinner_bookSelector);
        BookSpinnerAdapter adapter = new BookSpinnerAdapter(this, books);
        bookSpinner.setAdapter(adapter);
    }

    @Override
    public final void sendRequest(final String requestType, String requestUrl) {
        progressBar.setVisibility(View.VISIBLE);
        Request<String> scoresRequest = new HighScoresRequest(requestUrl,
                new ScoresResponseListener(this, requestType),
                new ScoresErrorListener(this));

        // A new queue is built on every call, and stopped once its request is done.
        RequestQueue queue = Volley.newRequestQueue(this, new HurlStack(null, HttpClientFactory.createHttpClient(this)));
        queue.addRequestFinishedListener(request -> queue.stop());
        // No retries, so a failure reaches ScoresErrorListener after a single attempt.
        scoresRequest.setRetryPolicy(new NoRetryPolicy(connectTimeout));
        queue.add(scoresRequest);
    }

}

/*
 * Builds and runs a word-search game. onCreate picks up to MAX_WORDS words of 3 to SIZE letters,
 * either a book's game words or the Leitner words. place writes each word into letters and records
 * its start and direction in places, and the free cells then get random letters. cellClicked turns
 * two taps into a line and checks it against places; wordFound marks a word, scores it, then
 * either submits a finished champ score or opens the word card. words, places, found and the clue
 * views share one index.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import app.playback.WordCardBottomSheet;

import data.Book;
import data.BookCatalog;
import data.Word;
import data.WordQueries;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Word search: the words hide in a grid of letters, each one given by its meaning (Persian when
 * easy, English when hard). A word is picked by tapping its first and its last letter; found
 * words show their card. A champ's score goes to the high scores as game 2.
 */
public class WordSearchActivity extends BaseActivity {

    /**
     * Difficulty values; ENGLISH_TO_ENGLISH also enables diagonal placement and English clues.
     */
    public static final int PERSIAN_TO_ENGLISH = 1;
    public static final int ENGLISH_TO_ENGLISH = 2;
    /**
     * Grid side, and also the longest word accepted, so any chosen word fits in one row or column.
     */
    public static final int SIZE = 10;
    public static final int MAX_WORDS = 6;

    /**
     * Set by the difficulty dialog of the games screen.
     */
    public static int difficulty = PERSIAN_TO_ENGLISH;
    /**
     * True while a word card is shown; WordCardBottomSheet clears it when the card closes.
     */
    public static boolean bottomSheetShowing = false;

    public ArrayList<Word> words = new ArrayList<>();
    /**
     * Start row, start column, row step and column step of each placed word.
     */
    public ArrayList<int[]> places = new ArrayList<>();
    /**
     * Sized after placement, with one flag per placed word.
     */
    public boolean[] found;
    /**
     * A 0 char marks a free cell during placement; the zeros left afterwards become random
     * letters.
     */
    public char[][] letters = new char[SIZE][SIZE];
    public TextView[][] cells = new TextView[SIZE][SIZE];
    /**
     * -1 means no first tap is pending.
     */
    public int firstRow = -1, firstColumn = -1;
    public int score = 0;
    public int foundCount = 0;
    public String bookId = "0";
    public TextView scoreText;
    public LinearLayout wordsLayout;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_search);
        // Clears the score-submission state and the card flag so nothing from an earlier game
        // carries over.
        pendingBookId = "0";
        pendingScore = 0;
        isScoreSubmitting = false;
        bottomSheetShowing = false;
        linearToolbar.setVisibility(View.GONE);

        // the book's words in champ play, otherwise the Leitner words; one word of 3 to 10 letters
        ArrayList<Word> pool;
        // Champ play passes parentCategoryId, and its words come from BookCatalog's ids for that
        // book.
        if (getIntent().hasExtra("parentCategoryId")) {
            bookId = getIntent().getStringExtra("parentCategoryId");
            pool = new ArrayList<>(WordQueries.findGameWordsByIds(Realm.getDefaultInstance(), new ArrayList<>(BookCatalog.getBookIds(bookId))));
        } else {
            pool = new ArrayList<>(WordQueries.allWords);
        }
        Collections.shuffle(pool);
        Random random = new Random();
        for (Word word : pool) {
            // A word is taken only while fewer than six are placed, its trimmed text is 3 to 10
            // letters, and place succeeds; failed placements are skipped, so fewer than six may
            // appear.
            if (words.size() < MAX_WORDS && word.getWord().trim().matches("[a-zA-Z]{3," + SIZE + "}") && place(word.getWord().trim().toLowerCase(), random))
                words.add(word);
        }
        // With no placeable word, the game closes at once.
        if (words.size() == 0) {
            finish();
            return;
        }
        found = new boolean[words.size()];
        // Filling comes after every placement, so random letters never block a word.
        for (int r = 0; r < SIZE; r++)
            for (int c = 0; c < SIZE; c++)
                if (letters[r][c] == 0)
                    letters[r][c] = (char) ('a' + random.nextInt(26));

        LinearLayout grid = findViewById(R.id.linear_grid);
        for (int r = 0; r < SIZE; r++) {
            LinearLayout row = new LinearLayout(this);
            for (int c = 0; c < SIZE; c++) {
                final int cellRow = r, cellColumn = c;
                TextView cell = new TextView(this);
                cell.setText("" + letters[r][c]);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(18);
                cell.setTag(r + "," + c);
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cellClicked(cellRow, cellColumn);
                    }
                });
                // Each cell takes an equal share of the row width and a fixed height of 36 dp
                // converted to pixels.
                row.addView(cell, new LinearLayout.LayoutParams(0, (int) (36 * getResources().getDisplayMetrics().density), 1f));
                cells[r][c] = cell;
            }
            grid.addView(row);
        }

        wordsLayout = findViewById(R.id.linear_words);
        for (Word word : words) {
            TextView clue = new TextView(this);
            clue.setPadding(0, 8, 0, 8);
            // Clues are added in the order of words, so child i of wordsLayout is word i's clue,
            // which wordFound relies on.
            if (difficulty == ENGLISH_TO_ENGLISH)
                clue.setText(Html.fromHtml(word.getEnglishMeaningHtml()));
            else
                clue.setText(word.getMeaning());
            wordsLayout.addView(clue);
        }
        scoreText = findViewById(R.id.txt_score);
        scoreText.setText("Score: " + score);
    }

    /**
     * Puts a word in a free line of the grid (crossing only on the same letter); hard play also
     * uses the diagonals.
     */
    public final boolean place(String word, Random random) {
        // Steps are {row, column}: right and down, plus down-right in hard play; words are never
        // placed backwards, but cellClicked accepts a reversed selection.
        int[][] steps = difficulty == ENGLISH_TO_ENGLISH ? new int[][]{{0, 1}, {1, 0}, {1, 1}} : new int[][]{{0, 1}, {1, 0}};
        // Up to 100 random tries; after that the word is dropped and false is returned.
        for (int attempt = 0; attempt < 100; attempt++) {
            int[] step = steps[random.nextInt(steps.length)];
            // Start bounds keep the whole word inside the grid; a 5-letter word going down gets
            // nextInt(6), so it starts in rows 0 to 5 and ends by row 9.
            int row = random.nextInt(SIZE - step[0] * (word.length() - 1));
            int column = random.nextInt(SIZE - step[1] * (word.length() - 1));
            boolean fits = true;
            for (int i = 0; i < word.length() && fits; i++) {
                char letter = letters[row + i * step[0]][column + i * step[1]];
                // A cell fits when it is empty or already holds the same letter, which is how
                // words can cross.
                fits = letter == 0 || letter == word.charAt(i);
            }
            if (fits) {
                for (int i = 0; i < word.length(); i++)
                    letters[row + i * step[0]][column + i * step[1]] = word.charAt(i);
                // places grows only on success, in step with words.add in onCreate, which keeps
                // the indices aligned.
                places.add(new int[]{row, column, step[0], step[1]});
                return true;
            }
        }
        return false;
    }

    /**
     * The first tap marks a letter; the second closes the line. A line that spells a hidden word
     * (either way round) finds it, any other line costs 5 points.
     */
    public final void cellClicked(int row, int column) {
        if (firstRow < 0) {
            firstRow = row;
            firstColumn = column;
            cells[row][column].setBackgroundColor(Color.YELLOW);
            return;
        }
        // Restores the first cell's colour: green if it lies in a found word, clear otherwise.
        cells[firstRow][firstColumn].setBackgroundColor(isFound(firstRow, firstColumn) ? Color.GREEN : Color.TRANSPARENT);
        int startRow = firstRow, startColumn = firstColumn;
        firstRow = -1;
        // Tapping the same cell twice just cancels the selection, with no penalty.
        if (startRow == row && startColumn == column)
            return;
        for (int i = 0; i < words.size(); i++) {
            int[] place = places.get(i);
            int length = words.get(i).getWord().trim().length();
            // End cell from start, step and trimmed length: a 4-letter word at (2,3) going right
            // ends at (2,6).
            int endRow = place[0] + (length - 1) * place[2], endColumn = place[1] + (length - 1) * place[3];
            boolean forward = startRow == place[0] && startColumn == place[1] && row == endRow && column == endColumn;
            boolean backward = row == place[0] && column == place[1] && startRow == endRow && startColumn == endColumn;
            // An already found word is skipped, so selecting it again falls through to the 5-point
            // penalty.
            if (!found[i] && (forward || backward)) {
                wordFound(i);
                return;
            }
        }
        // The penalty floors at zero: a score of 3 drops to 0.
        score = Math.max(0, score - 5);
        scoreText.setText("Score: " + score);
    }

    public final boolean isFound(int row, int column) {
        for (int i = 0; i < words.size(); i++) {
            int[] place = places.get(i);
            // The found[i] test in the loop condition skips the cells of unfound words.
            for (int k = 0; found[i] && k < words.get(i).getWord().trim().length(); k++)
                if (place[0] + k * place[2] == row && place[1] + k * place[3] == column)
                    return true;
        }
        return false;
    }

    public final void wordFound(int index) {
        Word word = words.get(index);
        found[index] = true;
        foundCount++;
        int[] place = places.get(index);
        for (int k = 0; k < word.getWord().trim().length(); k++)
            cells[place[0] + k * place[2]][place[1] + k * place[3]].setBackgroundColor(Color.GREEN);
        TextView clue = (TextView) wordsLayout.getChildAt(index);
        clue.setText(word.getWord() + ": " + clue.getText());
        clue.setTextColor(Color.GRAY);
        // Ten points a letter, so a 6-letter word adds 60.
        score += word.getWord().trim().length() * 10;
        scoreText.setText("Score: " + score);

        // The score is submitted only when the last word is found in game mode 2 champ play with a
        // book that is neither 0 nor the untimed book; in that case the final word gets no card.
        if (foundCount == words.size() && gameMode == 2 && getIntent().hasExtra("parentCategoryId")
                && selectedBookId != 0 && selectedBookId != Book.untimedBookId) {
            submitGameScore(bookId, 2, score);
        } else if (!bottomSheetShowing) {
            WordQueries.currentWordId = word.getId();
            bottomSheetShowing = true;
            new WordCardBottomSheet().show(getSupportFragmentManager(), "wordSearchBottomSheet");
        }
    }

    public void close(View view) {
        finish();
    }
}

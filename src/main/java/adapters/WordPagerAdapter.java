/*
 * Builds and runs the hangman pages of HangmanGameActivity's pager. instantiateItem inflates each
 * page, records its hidden-letter boxes and picture in maps keyed by page position, and wires the
 * letter keys and the hint button to guess. guess fills matching boxes or counts a miss; a
 * finished word goes to endWord and a fifth miss to loseWord, which CountdownTask also calls when
 * time runs out. Game state lives in static fields of HangmanGameActivity (answerResults, score,
 * hintsLeft, timer flags, word card), which these methods write, while the miss count of each
 * position is kept here.
 */
package adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity;
import com.selnodex.mehdi.leitner.Pages.HangmanGameActivity.WordStatus;

import data.Book;
import data.Word;

import java.util.ArrayList;
import java.util.HashMap;

import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * One hangman page per word: the letter boxes, the letter keys, the hangman picture and a hint
 * button. A word is won when every letter box is filled and lost at the fifth wrong letter or
 * when its time runs out.
 */
public class WordPagerAdapter extends PagerAdapter {

    /**
     * The number of misses that loses a word; PICTURES holds one image for each miss count from 0
     * to MAX_WRONG, so its length must stay MAX_WRONG + 1.
     */
    public static final int MAX_WRONG = 5;
    public static final int[] PICTURES = {R.drawable.img_hangman_0, R.drawable.img_hangman_1,
            R.drawable.img_hangman_2, R.drawable.img_hangman_3, R.drawable.img_hangman_4, R.drawable.img_hangman_5};

    public ArrayList<Word> words;
    public HangmanGameActivity activity;
    public HashMap<Integer, ArrayList<TextView>> letterBoxes = new HashMap<>();
    public HashMap<Integer, ImageView> pictures = new HashMap<>();
    /**
     * Misses per position, sized once from the word list; unlike the page views, it survives a
     * page being destroyed and rebuilt.
     */
    public int[] wrongCounts;

    public WordPagerAdapter(ArrayList<Word> words, HangmanGameActivity activity) {
        this.words = words;
        this.activity = activity;
        wrongCounts = new int[words.size()];
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.page_hangman_word, container, false);
        page.setTag("page" + position);
        ImageView picture = page.findViewById(R.id.img_hangman);
        // The picture is restored from wrongCounts, so a rebuilt page shows the misses already
        // made.
        picture.setImageResource(PICTURES[wrongCounts[position]]);
        pictures.put(position, picture);

        // boxes for the letters; a space is a gap and other marks (') are shown from the start
        String word = words.get(position).getWord().toLowerCase().trim().replaceAll("[()]", "").replaceAll("-", " ").replaceAll("’", "'");
        LinearLayout lettersLayout = page.findViewById(R.id.linear_letters);
        ArrayList<TextView> boxes = new ArrayList<>();
        for (char c : word.toCharArray()) {
            TextView box = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_letter_box, lettersLayout, false);
            if (c == ' ') {
                box.setBackgroundColor(Color.TRANSPARENT);
            } else if (c >= 'a' && c <= 'z') {
                // Only a-z boxes get their letter as a tag and join the list used by guess and the
                // hint scan; every other character is never hidden, so it does not count towards
                // completing the word.
                box.setTag("" + c);
                boxes.add(box);
            } else {
                box.setText("" + c);
            }
            lettersLayout.addView(box);
        }
        letterBoxes.put(position, boxes);

        // the keyboard: three rows of letter keys
        LinearLayout keysLayout = page.findViewById(R.id.linear_keys);
        String[] rows = {"abcdefghi", "jklmnopqr", "stuvwxyz"};
        for (String row : rows) {
            LinearLayout rowLayout = new LinearLayout(activity);
            for (final char c : row.toCharArray()) {
                final TextView key = (TextView) LayoutInflater.from(activity).inflate(R.layout.item_key, rowLayout, false);
                key.setText("" + c);
                key.setTag("key_" + c);
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A key works only on the page on screen and only while its word is
                        // undecided; once pressed it is disabled and dimmed, so each letter is
                        // guessed at most once per page.
                        if (isPlaying(position)) {
                            key.setEnabled(false);
                            key.setAlpha(0.3f);
                            guess(position, "" + c);
                        }
                    }
                });
                rowLayout.addView(key);
            }
            keysLayout.addView(rowLayout);
        }

        page.findViewById(R.id.btn_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a hint reveals the first hidden letter and costs hintCost points
                if (!isPlaying(position) || HangmanGameActivity.hintsLeft <= 0)
                    return;
                // Boxes are scanned in word order, so the hint picks the leftmost empty box, and
                // guess then fills every box holding that letter.
                for (TextView box : letterBoxes.get(position)) {
                    if (box.getText().length() == 0) {
                        HangmanGameActivity.hintsLeft--;
                        if (isTimed())
                            addScore(-HangmanGameActivity.hintCost);
                        // The letter is revealed only while the score is above zero, so a hint
                        // whose cost ends the game still uses up the hint but reveals nothing.
                        if (HangmanGameActivity.score > 0)
                            guess(position, (String) box.getTag());
                        break;
                    }
                }
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * The word on screen can be played until it is won or lost.
     */
    public boolean isPlaying(int position) {
        // answerResults may have no entry for a word not yet touched; that null differs from both
        // end states, so such a word counts as playing.
        return position == activity.currentIndex && HangmanGameActivity.answerResults.get(position) != WordStatus.Correct
                && HangmanGameActivity.answerResults.get(position) != WordStatus.Wrong;
    }

    /**
     * Category and untimed books are played without score and timer.
     */
    public static boolean isTimed() {
        return BaseActivity.selectedBookId != 0 && BaseActivity.selectedBookId != Book.untimedBookId;
    }

    public void guess(int position, String letter) {
        // found counts the boxes this letter fills and hidden counts the boxes still empty after
        // it, so found > 0 with hidden == 0 means this guess finished the word. For "apple" with
        // a, l and e already shown, guessing p gives found 2 and hidden 0.
        int found = 0;
        int hidden = 0;
        for (TextView box : letterBoxes.get(position)) {
            if (box.getText().length() == 0 && letter.equals(box.getTag())) {
                box.setText(letter);
                YoYo.with(Techniques.StandUp).duration(600).playOn(box);
                found++;
            } else if (box.getText().length() == 0) {
                hidden++;
            }
        }
        if (found > 0) {
            HangmanGameActivity.revealedCount += found;
            // Any hit marks the word Incomplete; if the hit also completes the word, Correct
            // replaces that status just below.
            HangmanGameActivity.answerResults.put(position, WordStatus.Incomplete);
            if (hidden == 0) {
                HangmanGameActivity.wordCompleted = true;
                HangmanGameActivity.answerResults.put(position, WordStatus.Correct);
                HangmanGameActivity.confettiView.build().addColors(Color.YELLOW, Color.GREEN, Color.MAGENTA)
                        .setDirection(0.0, 359.0).setSpeed(1f, 5f).setTimeToLive(2000L)
                        .addShapes(Shape.Square.INSTANCE).addSizes(new Size(8, 5f))
                        .setPosition(HangmanGameActivity.confettiView.getWidth() / 2f, 0f).burst(100);
                endWord();
            }
        } else {
            wrongCounts[position]++;
            // Math.min keeps the index inside PICTURES even if a miss is counted after the fifth.
            pictures.get(position).setImageResource(PICTURES[Math.min(wrongCounts[position], MAX_WRONG)]);
            YoYo.with(Techniques.Wobble).duration(300).playOn(pictures.get(position));
            if (wrongCounts[position] >= MAX_WRONG)
                loseWord(position);
        }
    }

    /**
     * A word lost to the hangman or the timer: its letters are shown in red and, in timed play,
     * it costs as much as skipping a half-solved word.
     */
    public void loseWord(int position) {
        // The isPlaying guard makes loseWord do nothing for a word already won or lost, or not on
        // screen, so a timeout after a win changes nothing.
        if (!isPlaying(position))
            return;
        HangmanGameActivity.answerResults.put(position, WordStatus.Wrong);
        for (TextView box : letterBoxes.get(position)) {
            if (box.getText().length() == 0) {
                box.setTextColor(Color.RED);
                box.setText((String) box.getTag());
            }
        }
        // In timed play a loss costs 2 × hintCost; if that brings the score to zero, addScore
        // shows game over and the word card is not shown.
        if (isTimed())
            addScore(-2 * HangmanGameActivity.hintCost);
        if (HangmanGameActivity.score > 0)
            endWord();
    }

    /**
     * Stops the clock and shows the word card; the skip button goes on to the next word.
     */
    public void endWord() {
        // Pausing the timer first stops CountdownTask from counting down or losing the word while
        // the card is up.
        HangmanGameActivity.timerPaused = true;
        HangmanGameActivity.wordCard.setVisibility(View.VISIBLE);
        YoYo.with(Techniques.SlideInUp).duration(600).playOn(HangmanGameActivity.wordCard);
        HangmanGameActivity.wordCardVisible = true;
        HangmanGameActivity.skipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the score; at zero the game is over.
     */
    public void addScore(int points) {
        HangmanGameActivity.score += points;
        // At zero or below, the score is clamped to zero, the timer is paused and the game-over
        // dialog is shown; the score label is updated in both cases.
        if (HangmanGameActivity.score <= 0) {
            HangmanGameActivity.score = 0;
            HangmanGameActivity.timerPaused = true;
            BaseActivity.showTimesUpDialog(BaseActivity.getLocalizedString(G.context, R.string.game_over_txt));
        }
        HangmanGameActivity.scoreText.setText("Score: " + HangmanGameActivity.score);
    }
}

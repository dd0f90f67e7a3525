/*
 * Builds the tips page for the lesson whose id is in
 * LearnEnglishCategoriesActivity.currentCategoryId, looking up its CategoryProgress in
 * CategoryProgress.byCategory. It gathers the hint of every question or item attached to each
 * progress item, plus the text of items with contentType 2, into an ordered set. It then shows
 * them as a bulleted list, or an empty-state message when none are left.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import java.util.LinkedHashSet;

import data.CategoryProgress;

/**
 * The tips of the lesson chosen on the unit map (LearnEnglishCategoriesActivity.currentCategoryId):
 * its title and the hints of its questions. Opened from the unit map's tooltip and from a lesson
 * test after a wrong answer.
 */
public class LearnEnglishLessonHints extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_learn_english_lesson_hints);

        TextView titleText = (TextView) findViewById(R.id.txt_lessonTitle);
        TextView hintsText = (TextView) findViewById(R.id.txt_lessonHints);
        // Null when the id has no entry; the title then keeps its layout text and only the empty
        // message shows.
        CategoryProgress lesson = CategoryProgress.byCategory.get(LearnEnglishCategoriesActivity.currentCategoryId);

        // LinkedHashSet keeps hints in first-seen order and drops repeats, so a hint shared by
        // several questions is listed once.
        LinkedHashSet<String> hints = new LinkedHashSet<>();
        if (lesson != null) {
            titleText.setText(lesson.title);
            for (CategoryProgress.ProgressItem item : lesson.getItems()) {
                if (item.fillQuestion != null)
                    hints.add(item.fillQuestion.hint);
                if (item.choiceQuestion != null)
                    hints.add(item.choiceQuestion.hint);
                if (item.matchItem != null)
                    hints.add(item.matchItem.hint);
                if (item.sentenceItem != null)
                    hints.add(item.sentenceItem.hint);
                if (item.wordItem != null)
                    hints.add(item.wordItem.hint);
                if (item.contentType == 2)
                    hints.add(item.text);
            }
        }
        // Absent hints were added as null and blank ones as "", so both are removed before the
        // emptiness check; a hint of only spaces is not removed.
        hints.remove(null);
        hints.remove("");
        // Example: hints "A" and "B" become "• A\n• B", because the join puts a bullet before
        // every hint after the first.
        if (hints.isEmpty())
            hintsText.setText(getLocalizedString(this, R.string.activity_learn_english_lesson_hints_empty));
        else
            hintsText.setText("• " + TextUtils.join("\n• ", hints));
    }
}

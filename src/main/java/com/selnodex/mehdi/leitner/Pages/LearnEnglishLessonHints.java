package com.selnodex.mehdi.leitner.Pages;

import android.os.Bundle;
import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;

import data.Book;
import data.CategoryProgress;

/**
 * The tips of the lesson chosen on the unit map (LearnEnglishCategoriesActivity.currentCategoryId),
 * opened from its tooltip and from a lesson test after a wrong answer.
 */
public class LearnEnglishLessonHints extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_learn_english_lesson_hints);
        String categoryId = LearnEnglishCategoriesActivity.currentCategoryId;

        Book lesson = Book.findById(Book.normalizeId(categoryId));
        if (lesson != null)
            ((TextView) findViewById(R.id.txt_lessonTitle)).setText(lesson.title);

        CategoryProgress progress = (CategoryProgress) CategoryProgress.byCategory.get(categoryId);
        TextView hintsText = (TextView) findViewById(R.id.txt_lessonHints);
        if (progress != null && progress.hints != null && !progress.hints.trim().equals(""))
            applyHtmlText(hintsText, progress.hints);
        else
            hintsText.setText(getLocalizedString(this, R.string.activity_learn_english_lesson_hints_empty));
    }
}

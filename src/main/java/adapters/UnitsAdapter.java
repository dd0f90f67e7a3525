package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.Book;
import data.CategoryProgress;
import data.WordQueries;
import model.AudioFiles;
import settings.AppSettings;

/**
 * The unit map: one item per category of the map, with its rows of lesson (and game) circles.
 * Lessons open in order: the first one always, any other when the lesson before it is done
 * ("t-f", "d-f" or "np-t-f") or when it has a state of its own. A game circle opens with the
 * lessons before it.
 */
public class UnitsAdapter extends RecyclerView.Adapter<UnitsAdapter.UnitHolder> {
    private final LearnEnglishCategoriesActivity activity;
    private final ArrayList<Book> units;

    public UnitsAdapter(LearnEnglishCategoriesActivity activity, ArrayList<Book> units) {
        this.activity = activity;
        this.units = units;

        LearnEnglishCategoriesActivity.categoryUnlockedMap.clear();
        LearnEnglishCategoriesActivity.underDevelopmentCategories.clear();
        boolean previousDone = true;
        for (Book unit : units) {
            for (List<Book> row : rowsOf(unit)) {
                for (Book lesson : row) {
                    if (lesson.id.contains("g")) {
                        LearnEnglishCategoriesActivity.categoryUnlockedMap.put(lesson.id, previousDone);
                        continue;
                    }
                    LearnEnglishCategoriesActivity.categoryUnlockedMap.put(lesson.id, previousDone || AppSettings.categoryProgress.containsKey(lesson.id));
                    previousDone = isDone(lesson.id);
                    if (isEmpty(lesson.id)) {
                        LearnEnglishCategoriesActivity.underDevelopmentCategories.add(lesson.id);
                    }
                }
            }
        }
    }

    // The rows of circles of a map item: its children's children (the rows of book 0), its
    // children (a unit of lessons) or the item itself (a lesson).
    private static List<List<Book>> rowsOf(Book item) {
        List<List<Book>> rows = new ArrayList<>();
        if (item.children.isEmpty()) {
            rows.add(Collections.singletonList(item));
        } else if (item.children.get(0).children.isEmpty()) {
            rows.add(item.children);
        } else {
            for (Book row : item.children) {
                rows.add(row.children);
            }
        }
        return rows;
    }

    private static boolean isDone(String categoryId) {
        String state = (String) AppSettings.categoryProgress.get(categoryId);
        return "t-f".equals(state) || "d-f".equals(state) || "np-t-f".equals(state);
    }

    // A lesson with no words, no lesson items and no listening or reading is still being written.
    private static boolean isEmpty(String categoryId) {
        List words = WordQueries.getWordsByCategory(categoryId);
        return (words == null || words.size() == 0) && CategoryProgress.byCategory.get(categoryId) == null
                && AudioFiles.byCategory.get(categoryId) == null;
    }

    @Override
    public UnitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UnitHolder(activity.getLayoutInflater().inflate(R.layout.units_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final UnitHolder holder, int position) {
        Book unit = units.get(position);
        holder.title.setText(unit.title);
        holder.title.setVisibility(unit.children.isEmpty() ? View.GONE : View.VISIBLE);
        holder.rows.removeAllViews();

        List<List<Book>> rows = rowsOf(unit);
        for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
            LinearLayout rowLayout = new LinearLayout(activity);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            holder.rows.addView(rowLayout);

            List<Book> lessons = rows.get(rowIndex);
            for (int column = 0; column < lessons.size(); column++) {
                final Book lesson = lessons.get(column);
                TextView circle = (TextView) activity.getLayoutInflater().inflate(R.layout.unit_circle, rowLayout, false);
                circle.setTag("ic_category_" + rowIndex + position);
                circle.setText(circleText(lesson, column));
                if (!Boolean.TRUE.equals(LearnEnglishCategoriesActivity.categoryUnlockedMap.get(lesson.id))) {
                    circle.setBackgroundResource(R.drawable.bg_unit_locked);
                } else if (isDone(lesson.id)) {
                    circle.setBackgroundResource(R.drawable.bg_unit_done);
                } else {
                    circle.setBackgroundResource(R.drawable.bg_unit_open);
                }

                final int row = rowIndex;
                circle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LearnEnglishCategoriesActivity.currentCategoryId = lesson.id;
                        LearnEnglishCategoriesActivity.lastCategoryId = lesson.id;
                        // Kept for the next opening of the map, which scrolls back to this row.
                        LearnEnglishCategoriesActivity.savedRow = holder.getAdapterPosition();
                        LearnEnglishCategoriesActivity.savedColumn = row;
                        LearnEnglishCategoriesActivity.showTooltipAt(view, holder.getAdapterPosition(), row, true);
                    }
                });
                rowLayout.addView(circle);
            }
        }
    }

    // A lesson shows its title, or its number in the row; a game shows its name.
    private String circleText(Book lesson, int column) {
        if (lesson.title != null && lesson.title.length() > 0) {
            return lesson.title;
        }
        if (lesson.id.endsWith("g1")) {
            return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_game_spelling_bee_title);
        }
        if (lesson.id.endsWith("g2")) {
            return BaseActivity.getLocalizedString(activity, R.string.dialog_learn_english_game_hang_man_title);
        }
        return "" + (column + 1);
    }

    @Override
    public int getItemCount() {
        return units.size();
    }

    static class UnitHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout rows;

        UnitHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_unitTitle);
            rows = view.findViewById(R.id.linear_unitRows);
        }
    }
}

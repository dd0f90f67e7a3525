package adapters;

import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

import java.util.ArrayList;

/**
 * The parts of a card book. They open like category cards; the screen lays them on a flat card.
 */
public class BookCardAdapter extends CategoryCardAdapter {

    public BookCardAdapter(CategoryListType2Activity activity, ArrayList categories) {
        super(categories, activity, activity);
    }
}

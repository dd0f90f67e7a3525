package app.playback;

import com.selnodex.mehdi.leitner.Pages.CategoryListType2Activity;

/**
 * Posted once the category cards have laid out: scrolls them back to the card last opened.
 */
public class ScrollToPositionRunnable implements Runnable {
    private final CategoryListType2Activity activity;

    public ScrollToPositionRunnable(CategoryListType2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.categoryRecyclerView.scrollToPosition(CategoryListType2Activity.scrollPosition);
    }
}

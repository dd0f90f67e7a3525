package app.playback;

import com.selnodex.mehdi.leitner.Pages.CategoryListType1Activity;

/**
 * Posted once the category list has laid out: scrolls it back to the row last opened.
 */
public class ScrollToSelectedRunnable implements Runnable {
    private final CategoryListType1Activity activity;

    public ScrollToSelectedRunnable(CategoryListType1Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.categoryRecyclerView.scrollToPosition(activity.scrollPosition);
    }
}

package app.playback;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.LearnEnglishCategoriesActivity;

/**
 * The unit map's tooltip is placed in the recycler's coordinates, so it is moved by every scroll
 * step to stay under the circle it belongs to.
 */
public class ScrollChangeListener implements View.OnScrollChangeListener {

    @Override
    public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int dy = scrollY - oldScrollY;

        LearnEnglishCategoriesActivity.tooltipLayout.setY(LearnEnglishCategoriesActivity.tooltipLayout.getY() - dy);
        LearnEnglishCategoriesActivity.tooltipArrowLayout.setY(LearnEnglishCategoriesActivity.tooltipArrowLayout.getY() - dy);
    }
}

package app.playback;

import com.selnodex.mehdi.leitner.Pages.ChoicesTestActivity;

/**
 * Brings the choices pager back to the page of the current word, for example after the screen
 * was left and resumed.
 */
public final class ScrollToCurrentPageTask implements Runnable {
    public final ChoicesTestActivity activity;

    public ScrollToCurrentPageTask(ChoicesTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        int index = ChoicesTestActivity.words.indexOf(ChoicesTestActivity.currentWord);
        if (index >= 0)
            ChoicesTestActivity.pager.setCurrentItem(index, false);
    }
}

// Stand-in for MaterialShowcaseSequence (the app's name for it): shows its showcases one after
// another, each when the one before is dismissed, skipping single-use ones that have fired. With
// an id it remembers how far it got, so a finished sequence doesn't show again.
package tour;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import showcase.ShowcaseHelper;

public class TourSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<ShowcaseHelper> items = new ArrayList<>();
    private TourConfig config = new TourConfig();
    private int position;

    public TourSequence(Activity activity) {
        this(activity, null);
    }

    public TourSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(TourConfig config) {
        this.config = config;
    }

    public TourSequence addSequenceItem(ShowcaseHelper item) {
        items.add(item);
        return this;
    }

    public void start() {
        position = sequenceId == null ? 0 : prefs().getInt("sequence:" + sequenceId, 0);
        showNextLater();
    }

    private void showNextLater() {
        activity.getWindow().getDecorView().postDelayed(this::showNext, config.getDelay());
    }

    private void showNext() {
        while (position < items.size() && !activity.isFinishing()) {
            if (items.get(position++).show(activity, this::onItemDismissed)) {
                return;
            }
        }
    }

    private void onItemDismissed() {
        if (sequenceId != null) {
            prefs().edit().putInt("sequence:" + sequenceId, position).apply();
        }
        showNextLater();
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(ShowcaseHelper.PREFS, Context.MODE_PRIVATE);
    }
}

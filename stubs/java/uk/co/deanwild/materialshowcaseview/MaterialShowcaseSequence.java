// Stand-in for MaterialShowcaseSequence: shows its showcases one after
// another, each when the one before is dismissed, skipping single-use ones that have fired. With
// an id it remembers how far it got, so a finished sequence doesn't show again.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String sequenceId;
    private final List<MaterialShowcaseView> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private int position;

    public MaterialShowcaseSequence(Activity activity) {
        this(activity, null);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(MaterialShowcaseView item) {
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
        return activity.getSharedPreferences(MaterialShowcaseView.PREFS, Context.MODE_PRIVATE);
    }
}

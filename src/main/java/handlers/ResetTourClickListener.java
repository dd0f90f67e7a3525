package handlers;

import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

/**
 * Forgets which tours were seen and rebuilds the page, so its tour shows again.
 */
public final class ResetTourClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final BaseActivity page;

    public ResetTourClickListener(BaseActivity activity, BaseActivity page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        MaterialShowcaseView.resetAll(activity);
        page.recreate();
    }
}

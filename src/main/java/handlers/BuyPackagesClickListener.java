package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

/**
 * Opens the package shop.
 */
public final class BuyPackagesClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public BuyPackagesClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, BuyPackagesActivity.class));
    }
}

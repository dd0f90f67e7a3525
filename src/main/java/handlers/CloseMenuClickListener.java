package handlers;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * The toolbar's close button: closes the drawer when it is open, otherwise the page.
 */
public final class CloseMenuClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public CloseMenuClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            activity.drawerLayout.closeDrawers();
        } else {
            activity.finish();
        }
    }
}

package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

/**
 * Opens the profile page.
 */
public final class ProfileClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ProfileClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, ProfileActivity.class));
    }
}

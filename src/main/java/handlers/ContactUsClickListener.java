package handlers;

import android.content.Intent;
import android.view.View;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.ContactUsActivity;

/**
 * Opens the contact page.
 */
public final class ContactUsClickListener implements View.OnClickListener {
    public final BaseActivity activity;

    public ContactUsClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity, ContactUsActivity.class));
    }
}

package handlers;

import android.view.View;

import androidx.core.view.GravityCompat;

import com.selnodex.mehdi.leitner.Pages.BaseActivity;

/**
 * The toolbar's menu button: hides the keyboard and opens the drawer, which sits on the start
 * side of the layout (right in Persian, left in English).
 */
public final class MenuClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final BaseActivity page;

    public MenuClickListener(BaseActivity activity, BaseActivity page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        BaseActivity.hideKeyboard(activity);
        page.drawerLayout.openDrawer(GravityCompat.START);
    }
}

package app.playback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

import m1.j_2;
import m1.l_2;
import m1.o_2;
import m1.q_2;
import m1.r;
import m1.s_2;

/**
 * Turns a reported s_2 into a splash-screen change: either the retry layout or a move to the login
 * screen.
 */
public final class SplashStateListener implements o_2.a_2 {

    public final SplashScreenActivity activity;

    public SplashStateListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(s_2 networkState) {
        // States that are not j_2 are ignored and leave the screen as it is.
        if (networkState instanceof j_2) {
            // r, q_2 and l_2 all show the retry layout and hide the progress bar.
            if (networkState instanceof r) {
                this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                this.activity.loadingProgress.setVisibility(View.GONE);
                return;
            }
            if (networkState instanceof q_2) {
                this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                this.activity.loadingProgress.setVisibility(View.GONE);
                return;
            }
            if (networkState instanceof l_2) {
                SplashScreenActivity splashActivity = this.activity;
                splashActivity.tryAgainLayout.setVisibility(View.VISIBLE);
                splashActivity.loadingProgress.setVisibility(View.GONE);
            } else {
                Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                SplashScreenActivity splashActivity = this.activity;
                Intent intent = new Intent(splashActivity, LoginActivity.class);
                splashActivity.startActivity(intent);
            }
        }
    }
}

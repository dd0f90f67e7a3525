package app.playback;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.LoginActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

/**
 * Turns a reported VolleyError into a splash-screen change: either the retry layout or a move to the login
 * screen.
 */
public final class SplashStateListener implements Response.ErrorListener {

    public final SplashScreenActivity activity;

    public SplashStateListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // Errors other than these are ignored and leave the screen as it is.
        if (error instanceof NetworkError || error instanceof TimeoutError || error instanceof ServerError) {
            // Timeout, server and no-connection errors show the retry layout and hide the progress bar.
            if (error instanceof TimeoutError) {
                this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                this.activity.loadingProgress.setVisibility(View.GONE);
                return;
            }
            if (error instanceof ServerError) {
                this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                this.activity.loadingProgress.setVisibility(View.GONE);
                return;
            }
            if (error instanceof NoConnectionError) {
                this.activity.tryAgainLayout.setVisibility(View.VISIBLE);
                this.activity.loadingProgress.setVisibility(View.GONE);
            } else {
                Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this.activity, LoginActivity.class);
                this.activity.startActivity(intent);
            }
        }
    }
}

package app.playback;

import android.content.DialogInterface;

import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

/** The update dialog's Continue: goes on as the splash's Continue button does. */
public class ContinueClickListener implements DialogInterface.OnClickListener {

    public final SplashScreenActivity activity;

    public ContinueClickListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SplashScreenActivity.routeAfterSplash(activity);
    }
}

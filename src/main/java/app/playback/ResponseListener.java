package app.playback;

import com.android.volley.Response;
import com.selnodex.mehdi.leitner.Pages.BaseActivity;
import com.selnodex.mehdi.leitner.Pages.SplashScreenActivity;

import java.util.HashMap;

/**
 * The splash screen's replies: a version check or token login goes to handleResponse; a crash
 * report that reached the server is not sent again.
 */
public class ResponseListener implements Response.Listener<String> {

    public final SplashScreenActivity activity;
    public final HashMap<String, String> params;

    public ResponseListener(SplashScreenActivity activity, HashMap<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onResponse(String response) {
        if ("reportCrash".equals(params.get("task"))) {
            BaseActivity.prefsEditor.putBoolean("RefAppCrashed", false);
            BaseActivity.prefsEditor.putString("RefCrashReport", "");
            BaseActivity.prefsEditor.commit();
            return;
        }
        activity.handleResponse(response);
    }
}

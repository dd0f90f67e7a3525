/*
 * Handles a failed request queued by BaseActivity.sendRequest: it cancels the page's progress
 * dialog, hides the static restore spinner, shows an error toast and re-enables three menu
 * entries.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class GetBackupErrorListener implements Response.ErrorListener {

    public final BaseActivity activity;

    public GetBackupErrorListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        this.activity.progressDialog.cancel();
        // These static views belong to whichever page ran setContentView last.
        BaseActivity.progressGetBackup.setVisibility(View.GONE);
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
        BaseActivity.linearBackUp.setEnabled(true);
        BaseActivity.linearGetBackUp.setEnabled(true);
        BaseActivity.linearLogout.setEnabled(true);
    }
}

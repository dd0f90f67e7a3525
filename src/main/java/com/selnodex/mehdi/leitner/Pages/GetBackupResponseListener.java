/*
 * Handles the server's answer to a backup fetch. Whatever the outcome, it first closes the
 * progress UI and re-enables the drawer's backup, get-backup and logout entries. When the JSON
 * status is 200, it writes the parsed user words into Realm and the learn-English progress string
 * into the preferences, and one toast reports success or the generic failure.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.G;

import data.WordQueries;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Restores a backup: the user's words go back into the store and the learn-English progress
 * into the preferences; the drawer entries are enabled again.
 */
public final class GetBackupResponseListener implements Response.Listener<String> {

    public final BaseActivity activity;

    public GetBackupResponseListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(String response) {
        this.activity.progressDialog.cancel();
        BaseActivity.progressGetBackup.setVisibility(View.GONE);
        BaseActivity.linearBackUp.setEnabled(true);
        BaseActivity.linearGetBackUp.setEnabled(true);
        BaseActivity.linearLogout.setEnabled(true);
        // Starts as the failure text and changes only after every restore step succeeds, so a
        // non-200 status and a JSON error both end in the failure toast.
        int message = R.string.toast_something_went_wrong;
        try {
            JSONObject json = new JSONObject(response);
            if (json.getInt("status") == 200) {
                WordQueries.saveUserWords(Realm.getDefaultInstance(), WordQueries.parseUserWords(json.getJSONArray("userWords")));
                BaseActivity.prefsEditor.putString("RefLearnEnglishCategoryIdIsLearnedMap", json.getString("learnEnglishCategorySave"));
                // commit writes the preferences synchronously, before the success toast shows.
                BaseActivity.prefsEditor.commit();
                // The flag is set from the size of WordQueries.allWords as it stands after the
                // save.
                BaseActivity.hasLeitnerWords = WordQueries.allWords.size() > 0;
                message = R.string.toast_get_backup_successful;
            }
        } catch (JSONException e) {
            // A missing key or malformed body lands here after any steps already done; if
            // "learnEnglishCategorySave" is missing, the words are already saved but the failure
            // toast still shows.
            e.printStackTrace();
        }
        Toast.makeText(this.activity, BaseActivity.getLocalizedString(G.context, message), Toast.LENGTH_SHORT).show();
    }
}

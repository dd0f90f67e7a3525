/*
 * Handles the confirm button of the change-name dialog: it trims the typed text and, if anything
 * is left, hands a two-field form to the profile activity, which sends it; a blank or all-space
 * name closes the dialog without any request.
 */
package playback;

import android.content.DialogInterface;
import android.widget.EditText;

import com.selnodex.mehdi.leitner.Pages.ProfileActivity;

import java.util.HashMap;

/**
 * Sends the name typed in the change-name dialog to /updateUserName.
 */
public final class ConfirmNameListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final EditText input;

    public ConfirmNameListener(ProfileActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        if (name.equals("")) {
            return;
        }
        HashMap<String, String> postData = new HashMap<>();
        postData.put("user_name", name);
        // The literal is compared with == by ProfileActivity and ProfileResponseCallback.
        postData.put("task", "updateUserName");
        // ProfileErrorListener reads this "task" value to choose which progress view to hide when
        // the request fails.
        activity.sendTaskRequest(ProfileActivity.updateUserNameUrl, postData);
    }
}

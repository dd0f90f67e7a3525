package app.playback;

import android.content.DialogInterface;

/**
 * A dialog's cancel or no button: closes the dialog.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

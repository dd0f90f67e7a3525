package callbacks;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the dialog whose button it is set on.
 */
public class DismissDialogClickListener implements View.OnClickListener {
    private final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

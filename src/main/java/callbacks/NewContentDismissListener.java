package callbacks;

import android.content.DialogInterface;

import data.Book;

/**
 * Marks the new content as seen once its dialog is closed, so the home screen does not show it
 * again.
 */
public class NewContentDismissListener implements DialogInterface.OnDismissListener {

    @Override
    public void onDismiss(DialogInterface dialog) {
        Book.newContentBookIds.clear();
    }
}

/*
 * A dialog button listener for the word card sheet: it starts BuyPackagesActivity from the sheet's
 * host activity, then dismisses the sheet.
 */
package app.playback;

import android.content.DialogInterface;
import android.content.Intent;

import com.selnodex.mehdi.leitner.Pages.BuyPackagesActivity;

import data.Book;

/**
 * "Buy the book?" confirmed: opens the package shop and closes the word card.
 */
public final class BuyBookConfirmListener implements DialogInterface.OnClickListener {
    public final WordCardBottomSheet sheet;
    public final Book book;

    public BuyBookConfirmListener(WordCardBottomSheet sheet, Book book) {
        this.sheet = sheet;
        this.book = book;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // requireActivity throws if the sheet is no longer attached, so this must run while the
        // sheet is showing; the shop is started before the sheet is dismissed.
        sheet.requireActivity().startActivity(new Intent(sheet.requireActivity(), BuyPackagesActivity.class));
        sheet.dismiss();
    }
}

/*
 * Drives the package store from the signed-in home page in a Robolectric run: the top list, one
 * package's children, a buy tap and Back. Each step reads rows straight out of
 * packagesRecyclerView, so the rows must already be laid out when a page is handed back. The buy
 * tap is checked two ways: by the toast it raises, and by comparing BookCatalog.bookSet with a
 * copy taken just before the tap.
 */
package com.selnodex.mehdi.leitner.Pages;

import android.widget.TextView;

import com.mehdi.selnodex.leitner.EnglishResult.R;
import com.selnodex.mehdi.leitner.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;

import data.BookCatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BuyPackagesTest {

    /** P3: the top packages, drill down to a package's children and back; buying ends unpaid. */
    @Test
    public void browseAndBuy() {
        TestSupport.reset();
        MainActivity home = TestSupport.start(TestSupport.signIn());
        TestSupport.click(home, R.id.linear_buyPackages);
        BuyPackagesActivity top = TestSupport.next(home);
        assertEquals("All books", title(top, 0));
        assertEquals("Trial", title(top, 1));

        top.packagesRecyclerView.getChildAt(0).performClick();
        BuyPackagesActivity children = TestSupport.next(top);
        assertEquals(1, children.packagesRecyclerView.getChildCount());
        assertEquals("Home Words", title(children, 0));

        // The HashSet constructor copies the set, so the equality below shows the unpaid buy added
        // nothing to the live set.
        HashSet<String> owned = new HashSet<>(BookCatalog.bookSet);
        children.packagesRecyclerView.getChildAt(0).findViewById(R.id.btn_buyPackage).performClick();
        assertEquals(children.getString(R.string.toast_purchase_not_paid), ShadowToast.getTextOfLatestToast());
        assertEquals(owned, BookCatalog.bookSet);

        children.onBackPressed();
        assertTrue(children.isFinishing());
    }

    /**
     * Reads the title text of a laid-out row. Index 0 is the first row shown and index 1 the
     * second.
     */
    static String title(BuyPackagesActivity activity, int row) {
        return ((TextView) activity.packagesRecyclerView.getChildAt(row).findViewById(R.id.txt_packageTitle)).getText().toString();
    }
}

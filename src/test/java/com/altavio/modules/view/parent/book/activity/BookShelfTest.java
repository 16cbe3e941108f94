/*
 * One Robolectric test of filling the family shelf. A signed-in parent opens the shelf by view
 * intent, then the scan screen in add_bookshelf mode, feeds ISBNs straight to its presenter and
 * saves through the menu. The shelf must then show a new title, and the server must hold two shelf
 * rows for user 1.
 */
package com.altavio.modules.view.parent.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altavio.AppTestBase;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BookShelfTest extends AppTestBase {

    @Test
    public void parentScansBooksOntoTheFamilyShelf() throws Exception {
        PostingTest.signIn("13800000001");
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("santu://bookshelf"));
        open.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shelf = start(BookShelfActivity.class, open);
        assertTrue(until(() -> visibleTexts(shelf.getWindow().getDecorView()).contains("The Very Hungry Caterpillar"), 10000));

        BookScanActivity scan = start(BookScanActivity.class, BookScanActivity.getBookScanIntent(shelf, "add_bookshelf"));
        scan.mBookScanPresenter.getBookDetailByIsbn("9780000000000");
        // The first ISBN only yields a toast and adds no decoded row.
        assertTrue(until(() -> ShadowToast.getLatestToast() != null, 10000));
        assertEquals(0, scan.mDecodeAdapter.getItemCount());
        scan.mBookScanPresenter.getBookDetailByIsbn("9780060254926");
        scan.mBookScanPresenter.getBookDetailByIsbn("9780399226908");
        // Both following ISBNs must appear as rows before saving.
        assertTrue(until(() -> scan.mDecodeAdapter.getItemCount() == 2, 10000));
        // A bare RoboMenuItem triggers the save.
        scan.onOptionsItemSelected(new RoboMenuItem());

        assertTrue(until(() -> visibleTexts(shelf.getWindow().getDecorView()).contains("Where the Wild Things Are"), 10000));
        int shelved = 0;
        // The count covers all of user 1's shelf rows, so it must total exactly two after saving.
        for (JsonObject e : server.rows("shelf", e -> e.get("user").getAsInt() == 1)) shelved++;
        assertEquals(2, shelved);
    }
}

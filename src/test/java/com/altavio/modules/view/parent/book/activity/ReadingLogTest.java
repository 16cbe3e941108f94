/*
 * Robolectric tests of logging reading. The first walks the book entrance, the scan screen, the
 * record screen and its rating dialog, toggles a child, publishes, and checks the read_logs rows
 * and the success toast. The second opens a day's story detail and checks that it lists a book and
 * who read it. Both sign in and wait for user initialisation before starting any screen.
 */
package com.altavio.modules.view.parent.book.activity;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.parent.scan.ScanTest;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReadingLogTest extends AppTestBase {

    @Test
    public void parentScansABookScoresItAndLogsTheReading() throws Exception {
        // Granting the camera permission lets the scan screen run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PostingTest.signIn("13800000001");
        PostingTest.await(UserService.THIS.getInitUserNew());
        Activity entrance = start(BookEntranceActivity.class, BookEntranceActivity.getInstance(RuntimeEnvironment.getApplication()));
        entrance.findViewById(R.id.rl_scan).performClick();
        BookScanActivity scan = (BookScanActivity) followStartedActivity();
        // ScanTest.scan feeds the ISBN as if the camera had decoded it.
        ScanTest.scan(scan, "9780060254926");
        assertTrue(until(() -> scan.mDecodeAdapter.getItemCount() == 1, 10000));
        scan.onOptionsItemSelected(new RoboMenuItem());
        Activity add = followStartedActivity();
        assertEquals(ReadRecordAddActivity.class, add.getClass());
        RecyclerView books = add.findViewById(R.id.selected_book_list);
        assertTrue(until(() -> books.getChildCount() == 1, 5000));
        books.getChildAt(0).findViewById(R.id.rating_container).performClick();
        // The score editor is the most recently shown dialog.
        View score = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((SimpleRatingBar) score.findViewById(R.id.ratingbar)).setRating(4.5f);
        score.findViewById(R.id.btn_sure).performClick();
        idle(300);
        // A half star survives the row and the editor opened again.
        assertEquals(4.5f, ((RatingBar) books.getChildAt(0).findViewById(R.id.rb_score)).getRating(), 0);
        books.getChildAt(0).findViewById(R.id.rating_container).performClick();
        View again = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(4.5f, ((SimpleRatingBar) again.findViewById(R.id.ratingbar)).getRating(), 0);
        again.findViewById(R.id.btn_sure).performClick();
        // Wang Xiaohong is unticked and ticked again: both children still get the log.
        RecyclerView children = books.getChildAt(0).findViewById(R.id.children_list);
        // Two taps, 100 ms apart, on the second child untick and then re-tick it.
        for (int i = 0; i < 2; i++) {
            idle(100);
            children.getChildAt(1).findViewById(com.melsadex.santu.R.id.container).performClick();
        }
        idle(600);
        add.findViewById(R.id.btn_publish).performClick();
        // Two logs for book 2 created by user 1, one per child, show that re-ticking kept both
        // children.
        assertTrue(until(() -> server.rows("read_logs", e -> e.get("created_by").getAsInt() == 1 && e.get("book").getAsInt() == 2).size() == 2, 10000));
        List<JsonObject> logs = server.rows("read_logs", e -> e.get("book").getAsInt() == 2);
        // 4.5 stars are stored as 9 (4.5 × 2).
        assertEquals(9, logs.get(0).get("rate").getAsInt());
        assertTrue(until(() -> add.getString(R.string.hint_publish_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void theDaysReadingLogListsWhoReadWhichBooks() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.await(UserService.THIS.getInitUserNew());
        // Opens the story detail for id 1.
        Activity detail = start(BookStoryDetailActivity.class, BookStoryDetailActivity.getBookStoryDetailActivityIntent(RuntimeEnvironment.getApplication(), 1));
        assertTrue(until(() -> visibleTexts(detail.getWindow().getDecorView()).contains("The Very Hungry Caterpillar"), 5000));
        // The reader appears with the relation in parentheses after the name.
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("Wang Fang(Mother)"));
    }
}

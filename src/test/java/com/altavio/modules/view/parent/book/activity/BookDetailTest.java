/*
 * Robolectric tests for a book's detail page. Each reaches the page through the search screen,
 * then calls the page's bridge methods readAndComment and showMedias directly with JSON, as the
 * web page would. They check the comment screen, the gallery intent and the stub server's rates
 * table. The @Before step signs in and empties rates, so review(book) finds only what the test
 * saved. A review is saved from the comment screen's menu, and the page is told through evaluated
 * JavaScript.
 */
package com.altavio.modules.view.parent.book.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.pojo.media.MediaCommon;
import com.altavio.modules.view.common.gallery.activity.GalleryShowByUrlActivity;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookDetailTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        PostingTest.signIn("13800000001");
        // An empty table makes the "not empty" waits start false and the first matching row the
        // one just saved.
        server.table("rates").clear();
    }

    /** The shelf's search menu opens the search; a result row opens the book's page. */
    static BookDetailActivity searchAndOpen(String text) throws Exception {
        Activity search = start(BookSearchActivity.class, BookSearchActivity.getIntent(RuntimeEnvironment.getApplication()));
        ((EditText) search.findViewById(R.id.et_text)).setText(text);
        RecyclerView list = search.findViewById(R.id.rl_list);
        // The search must narrow to exactly one row before its first child is tapped.
        assertTrue(until(() -> list.getChildCount() == 1, 5000));
        assertTrue(visibleTexts(list).contains("Where the Wild Things Are"));
        list.getChildAt(0).performClick();
        return (BookDetailActivity) followStartedActivity();
    }

    static JsonObject review(int book) {
        // First rates row for user 1 and the given book; get(0) throws when none exists.
        return server.rows("rates", e -> e.get("user").getAsInt() == 1 && e.get("book").getAsInt() == book).get(0);
    }

    @Test
    public void parentSearchesABookAndReviewsItOnItsPage() throws Exception {
        BookDetailActivity detail = searchAndOpen("wild");
        // The web view must load book 2's page path.
        assertTrue(until(() -> String.valueOf(shadowOf(webView(detail)).getLastLoadedUrl()).endsWith("/h/book/2/"), 3000));

        // The JSON stands in for the page's call; its actionID is what the page is told back after
        // saving.
        detail.readAndComment("{\"id\":2,\"title\":\"Where the Wild Things Are\",\"actionID\":\"comment-1\"}");
        idle(100);
        BookCommentActivity comment = (BookCommentActivity) followStartedActivity();
        ((SimpleRatingBar) comment.findViewById(R.id.ratingbar)).setRating(3.5f);
        ((EditText) comment.findViewById(R.id.comment_et_content)).setText("Max sails away");
        idle(600);
        // A bare RoboMenuItem is enough to run the save path.
        comment.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> !server.rows("rates", e -> e.get("user").getAsInt() == 1).isEmpty(), 5000));
        // 3.5 stars set on the bar are stored as 7 (3.5 × 2).
        assertEquals(7, review(2).get("rate").getAsInt());
        assertEquals("Max sails away", review(2).get("content").getAsString());
        // The page hears of the new review under the action id it gave.
        assertTrue(until(() -> String.valueOf(shadowOf(webView(detail)).getLastEvaluatedJavascript()).contains("comment-1"), 3000));
    }

    @Test
    public void aPictureTappedAfterAVideoOnThePageOpensThatPicture() throws Exception {
        BookDetailActivity detail = searchAndOpen("wild");
        // Index 1 counts the video at position 0, so the tapped item is a.jpg.
        detail.showMedias("{\"mediaUrls\":[{\"type\":\"video\",\"url\":\"https://h.example/v.mp4\"},"
                + "{\"type\":\"picture\",\"url\":\"https://h.example/a.jpg\"},{\"type\":\"picture\",\"url\":\"https://h.example/b.jpg\"}],\"index\":1}");
        idle(100);
        // Reading the next started intent, rather than following it, leaves its extras open to
        // inspection.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GalleryShowByUrlActivity.class.getName(), open.getComponent().getClassName());
        List<MediaCommon> shown = (List<MediaCommon>) open.getSerializableExtra("mediaList");
        // Whatever list and position the gallery receives must still land on the tapped picture.
        assertEquals("https://h.example/a.jpg", shown.get(open.getIntExtra("currentPosition", 0)).url);
    }

    @Test
    public void editingAReviewKeepsItsHalfStar() throws Exception {
        BookDetailActivity detail = searchAndOpen("sendak");
        // myRate carries an existing review with rate 7 and content "Wild", so the comment screen
        // opens in edit mode.
        detail.readAndComment("{\"id\":2,\"title\":\"Where the Wild Things Are\",\"actionID\":\"comment-2\",\"myRate\":{\"rate\":7,\"comment\":{\"content\":\"Wild\",\"medias\":[]}}}");
        idle(100);
        BookCommentActivity comment = (BookCommentActivity) followStartedActivity();
        // A stored 7 must come back as exactly 3.5 stars (7 / 2), with zero tolerance.
        assertEquals(3.5f, ((SimpleRatingBar) comment.findViewById(R.id.ratingbar)).getRating(), 0);
        idle(600);
        comment.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> !server.rows("rates", e -> e.get("user").getAsInt() == 1).isEmpty(), 5000));
        assertEquals(7, review(2).get("rate").getAsInt());
        assertEquals("Wild", review(2).get("content").getAsString());
        // Saving an existing review must show the update hint as its toast.
        assertTrue(until(() -> comment.getString(R.string.hint_update_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    static android.webkit.WebView webView(BookDetailActivity detail) {
        // Returns the first WebView found under the detail page's decor view.
        return com.altavio.modules.view.parent.scan.ScanTest.find(detail.getWindow().getDecorView(), android.webkit.WebView.class);
    }
}

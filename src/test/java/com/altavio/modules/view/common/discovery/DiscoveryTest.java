package com.altavio.modules.view.common.discovery;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.discovery.activity.ArticleDetailActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingCommentActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingDetailActivity;
import com.altavio.modules.view.common.discovery.activity.MyInterestingActivity;
import com.google.gson.JsonObject;
import org.robolectric.fakes.RoboMenuItem;
import com.altavio.modules.view.common.discovery.fragment.ArticleRecommendFragment;
import com.altavio.modules.view.parent.mine.fragment.MineFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoveryTest extends AppTestBase {

    @Test
    public void articlesListedOnParentMainOpenDetail() throws Exception {
        FragmentActivity main = (FragmentActivity) login("13800000001");
        ArticleRecommendFragment articles = new ArticleRecommendFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, articles).commitNow();
        articles.autoRefresh();
        RecyclerView list = articles.requireView().findViewById(R.id.article_rv_list);
        assertTrue(shows(list, "Playing outdoors"));
        assertTrue(shows(list, "Reading at bedtime"));
        tapRow(list, "Reading at bedtime");
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = start(ArticleDetailActivity.class, detail);
        android.webkit.WebView web = (android.webkit.WebView) com.altavio.modules.view.common.absence.AbsenceTest.find(page.getWindow().getDecorView(), android.webkit.WebView.class);
        assertTrue(until(() -> com.altavio.utils.UrlUtils.getArticleDetailUrl(1).equals(shadowOf(web).getLastLoadedUrl()), 5000));
    }

    @Test
    public void parentRemovesWishedEventFromMyList() throws Exception {
        FragmentActivity main = (FragmentActivity) login("13800000001");
        MineFragment mine = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) mine = (MineFragment) f;
        tap(mine.requireView().findViewById(R.id.mineTvInteresting));
        Activity lists = followStartedActivity();
        assertTrue(lists instanceof MyInterestingActivity);
        RecyclerView wished = lists.findViewById(R.id.rv_interesting);
        assertTrue(shows(wished, "Zoo morning"));
        android.view.View row = findText(wished, "Zoo morning");
        while (row.getParent() != wished) row = (android.view.View) row.getParent();
        tap(row.findViewById(R.id.right_menu));
        assertTrue(until(() -> server.rows("event_marks", m -> m.get("user_id").getAsInt() == 1).isEmpty(), 5000));
        assertTrue(findText(wished, "Zoo morning") == null);
    }

    @Test
    public void reviewFromDetailPageStoresHalfStarsAndMarksJoined() throws Exception {
        Activity main = login("13800000001");
        InterestingDetailActivity detail = start(InterestingDetailActivity.class, InterestingDetailActivity.getInterestingDetail(main, 2, "Science museum", "c2"));
        detail.interestedAndComment("{\"id\":2,\"title\":\"Science museum\",\"actionID\":\"a1\"}");
        idle(200);
        Activity review = followStartedActivity();
        assertTrue(review instanceof InterestingCommentActivity);
        ((com.iarcuschin.simpleratingbar.SimpleRatingBar) review.findViewById(R.id.ratingbar)).setRating(3.5f);
        ((android.widget.EditText) review.findViewById(R.id.comment_et_content)).setText("Great for kids");
        Thread.sleep(550);
        review.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> !server.rows("event_ratings", x -> true).isEmpty(), 5000));
        assertEquals(7, server.rows("event_ratings", x -> true).get(0).get("rate").getAsInt());
        JsonObject comment = server.rows("event_comments", x -> true).get(0);
        assertEquals("Great for kids", comment.get("content").getAsString());
        assertEquals(1, server.rows("event_marks", m -> m.get("event_id").getAsInt() == 2 && "joined".equals(m.get("status").getAsString())).size());
    }
}

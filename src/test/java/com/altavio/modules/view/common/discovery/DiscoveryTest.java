/*
 * Tests the discovery features: the recommended articles list with its web detail, removing a
 * wished event, reviews stored in half-star units, and the family-trips list filtered by city and
 * by search. Tests sign in as the parent, reach screens through tab fragments, app entries or the
 * activity a tap started, and check both the UI and the server's event tables.
 * ShadowLocationClient keeps the AMap listener in a static field so the trips test can deliver a
 * location fix itself.
 */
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
import org.robolectric.annotation.Config;
import com.altavio.modules.view.common.discovery.activity.InterestingCityChooseActivity;
import com.altavio.modules.view.common.discovery.activity.InterestingListActivity;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static com.altavio.modules.view.common.absence.AbsenceTest.findText;
import static com.altavio.modules.view.common.absence.AbsenceTest.login;
import static com.altavio.modules.view.common.absence.AbsenceTest.openApp;
import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.modules.view.common.absence.AbsenceTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DiscoveryTest extends AppTestBase {

    /** The location library, which gives no fix here: the test hands one to the listener it keeps. */
    @Implements(AMapLocationClient.class)
    public static class ShadowLocationClient {
        /**
         * Set by setLocationListener and static, so the test can reach the listener without a
         * client reference; its value carries over between tests until a later listener replaces
         * it.
         */
        public static AMapLocationListener listener;

        /**
         * The remaining methods do nothing, so no fix ever arrives except the one the test sends.
         */
        @Implementation
        protected void __constructor__(android.content.Context context) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener listener) {
            ShadowLocationClient.listener = listener;
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void enableBackgroundLocation(int id, android.app.Notification notification) {
        }

        @Implementation
        protected void startLocation() {
        }
    }

    @Test
    public void articlesListedOnParentMainOpenDetail() throws Exception {
        FragmentActivity main = (FragmentActivity) login("13800000001");
        ArticleRecommendFragment articles = new ArticleRecommendFragment();
        // The fragment is attached by hand with commitNow, so its view exists before autoRefresh
        // and requireView are called.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, articles).commitNow();
        articles.autoRefresh();
        RecyclerView list = articles.requireView().findViewById(R.id.article_rv_list);
        assertTrue(shows(list, "Playing outdoors"));
        assertTrue(shows(list, "Reading at bedtime"));
        tapRow(list, "Reading at bedtime");
        // The row tap starts the detail intent; the test starts ArticleDetailActivity with it and
        // waits for the WebView to load the URL for article 1.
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
        // Keeps the last MineFragment found; if none is present, the tap below fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MineFragment) mine = (MineFragment) f;
        tap(mine.requireView().findViewById(R.id.mineTvInteresting));
        Activity lists = followStartedActivity();
        assertTrue(lists instanceof MyInterestingActivity);
        RecyclerView wished = lists.findViewById(R.id.rv_interesting);
        assertTrue(shows(wished, "Zoo morning"));
        android.view.View row = findText(wished, "Zoo morning");
        while (row.getParent() != wished) row = (android.view.View) row.getParent();
        tap(row.findViewById(R.id.right_menu));
        // Removing the event deletes user 1's mark on the server and the row from the list.
        assertTrue(until(() -> server.rows("event_marks", m -> m.get("user_id").getAsInt() == 1).isEmpty(), 5000));
        assertTrue(findText(wished, "Zoo morning") == null);
    }

    @Test
    public void reviewFromDetailPageStoresHalfStarsAndMarksJoined() throws Exception {
        Activity main = login("13800000001");
        InterestingDetailActivity detail = start(InterestingDetailActivity.class, InterestingDetailActivity.getInterestingDetail(main, 2, "Science museum", "c2"));
        // Sends the page's review request as JSON, which starts the comment screen.
        detail.interestedAndComment("{\"id\":2,\"title\":\"Science museum\",\"actionID\":\"a1\"}");
        idle(200);
        Activity review = followStartedActivity();
        assertTrue(review instanceof InterestingCommentActivity);
        ((com.iarcuschin.simpleratingbar.SimpleRatingBar) review.findViewById(R.id.ratingbar)).setRating(3.5f);
        ((android.widget.EditText) review.findViewById(R.id.comment_et_content)).setText("Great for kids");
        Thread.sleep(550);
        review.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> !server.rows("event_ratings", x -> true).isEmpty(), 5000));
        // A 3.5-star rating is stored as 7, that is, in half-star units.
        assertEquals(7, server.rows("event_ratings", x -> true).get(0).get("rate").getAsInt());
        JsonObject comment = server.rows("event_comments", x -> true).get(0);
        assertEquals("Great for kids", comment.get("content").getAsString());
        // Reviewing also marks event 2 as joined, once.
        assertEquals(1, server.rows("event_marks", m -> m.get("event_id").getAsInt() == 2 && "joined".equals(m.get("status").getAsString())).size());
    }

    @Test
    public void resendingAnEditedReviewKeepsItsHalfStar() throws Exception {
        Activity main = login("13800000001");
        InterestingDetailActivity detail = start(InterestingDetailActivity.class, InterestingDetailActivity.getInterestingDetail(main, 2, "Science museum", "c2"));
        // The page hands over the parent's earlier review of three and a half stars.
        detail.interestedAndComment("{\"id\":2,\"title\":\"Science museum\",\"actionID\":\"a1\",\"myRate\":"
                + "{\"rating_result\":{\"rate\":7},\"comment_result\":{\"content\":\"Great for kids\",\"medias\":[]}}}");
        idle(200);
        Activity review = followStartedActivity();
        assertTrue(review instanceof InterestingCommentActivity);
        // Counts the ratings first, so the new row is the one at index before.
        int before = server.rows("event_ratings", x -> true).size();
        Thread.sleep(550);
        review.onOptionsItemSelected(new RoboMenuItem());
        assertTrue(until(() -> server.rows("event_ratings", x -> true).size() > before, 5000));
        // Sending the edited review unchanged stores 7 again, so the earlier 3.5 stars survive the
        // round trip.
        assertEquals(7, server.rows("event_ratings", x -> true).get(before).get("rate").getAsInt());
    }

    @Test
    @Config(shadows = ShadowLocationClient.class)
    public void parentBrowsesFamilyTripsOfTheChosenCityFromAppTab() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity trips = openApp(login("13800000001"), "Family trips", null);
        assertTrue(trips instanceof InterestingListActivity);
        RecyclerView list = trips.findViewById(R.id.rv_interesting);
        com.amap.api.location.AMapLocation fix = new com.amap.api.location.AMapLocation("gps");
        fix.setLatitude(35.69);
        fix.setLongitude(139.70);
        // Delivers a fix through the kept listener; the list then shows the matching trips, and
        // the city label reads "#2001".
        ShadowLocationClient.listener.onLocationChanged(fix);
        assertTrue(shows(list, "Tokyo tower picnic"));
        assertEquals("#2001", ((android.widget.TextView) trips.findViewById(R.id.interesting_tv_city)).getText().toString());

        tap(trips.findViewById(R.id.interesting_tv_city));
        // The city tap starts an activity for a result; the test runs the chooser with that intent
        // and relays its result to the trips screen.
        Intent asked = shadowOf(trips).getNextStartedActivityForResult().intent;
        Activity cities = start(InterestingCityChooseActivity.class, asked);
        tapRow(cities.findViewById(R.id.interesting_rv_city), "Shanghai");
        shadowOf(trips).receiveResult(asked, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
        assertTrue(shows(list, "Science museum"));
        // After Shanghai is chosen, only that city's trips remain and the label changes to
        // "#1002".
        assertTrue(findText(list, "Zoo morning") == null && findText(list, "Old fair") == null);
        assertEquals("#1002", ((android.widget.TextView) trips.findViewById(R.id.interesting_tv_city)).getText().toString());

        // Clears earlier started intents so the next read returns the detail intent from this tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tapRow(list, "Science museum");
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InterestingDetailActivity.class.getName(), detail.getComponent().getClassName());

        tap(trips.findViewById(R.id.tv_search));
        Activity search = followStartedActivity();
        ((android.widget.EditText) search.findViewById(R.id.et_text)).setText("MUSEUM ");
        assertTrue(shows(search.findViewById(R.id.rl_list), "Science museum"));
        ((android.widget.EditText) search.findViewById(R.id.et_text)).setText("zoo");
        assertTrue(until(() -> search.findViewById(R.id.tv_no_results).getVisibility() == android.view.View.VISIBLE, 5000));

        android.view.Menu menu = shadowOf(trips).getOptionsMenu();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The first menu item opens the user's own wished list.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(MyInterestingActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // City.isChina is static and outlives this test, so it is set to true before the test
        // ends.
        com.altavio.modules.pojo.City.isChina = true;
    }
}

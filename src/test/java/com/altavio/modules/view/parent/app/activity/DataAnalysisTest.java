/*
 * Robolectric tests that drive the parent's data-analysis screens against the stub backend. They
 * cover the hub opened by a view intent, the reading-report and assessment-report lists, the
 * report web pages and the message data centre. Each test moves from screen to screen through
 * followStartedActivity and checks activity classes, loaded URLs, visible texts or server rows,
 * waiting with until and idle in milliseconds. Tests share server state: reportNotice reads the
 * weekly-report notification, which the @Before step sets unread and two tests expect to flip to
 * read. One test inserts extra notifications and removes them in a finally block.
 */
package com.altavio.modules.view.parent.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.parent.analysis.activity.AnalysisReadReportListActivity;
import com.altavio.modules.view.parent.analysis.activity.AnalysisReportActivity;
import com.altavio.modules.view.parent.analysis.activity.AnalysisReportListActivity;
import com.altavio.modules.view.parent.analysis.activity.AnalysisTrialLessonReportActivity;
import com.altavio.modules.view.parent.message.activity.MessageDataCenterActivity;
import com.altavio.modules.view.parent.scan.ScanTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DataAnalysisTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.await(UserService.THIS.getInitUserNew());
        // Setting the notice unread before every test gives the read-state checks a known starting
        // value.
        reportNotice().addProperty("unread", true);
    }

    static Activity hub() {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("santu://data_analysis?child_id=3"));
        // Pinning the package keeps the view intent resolved inside this app rather than any other
        // handler of the scheme.
        open.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(AppDataAnalysisActivity.class, open);
    }

    /** The parent's notification of the weekly report (report 1). */
    static JsonObject reportNotice() {
        // Queries the server afresh on each call, so polling loops see the current unread value;
        // get(0) throws if no send_report notification exists for subscriber 1.
        return server.rows("notifications", n -> n.get("subscriber_id").getAsInt() == 1 && "send_report".equals(n.get("action").getAsString())).get(0);
    }

    /** Taps the report row of that name in the child's report list. */
    static void open(Activity list, String name) {
        androidx.recyclerview.widget.RecyclerView rows = ScanTest.find(list.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every matching row is clicked, not just the first, and only rows currently laid out
            // as children are searched.
            if (visibleTexts(rows.getChildAt(i)).contains(name)) rows.getChildAt(i).findViewById(R.id.itemContainer).performClick();
        }
    }

    static String loadedUrl(Activity web) {
        // String.valueOf turns a null last URL into the text "null", so the endsWith assertions
        // fail instead of throwing.
        return String.valueOf(shadowOf(ScanTest.find(web.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void parentOpensTheChildsMonthlyReadingReports() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.readLayout).performClick();
        Activity reports = followStartedActivity();
        assertEquals(AnalysisReadReportListActivity.class, reports.getClass());
        // The first seven characters of the stub server's current time string; some list entry
        // must start with them.
        String month = stub.server.BackendServer.now().substring(0, 7);
        assertTrue(until(() -> visibleTexts(reports.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(month)), 10000));
    }

    @Test
    public void parentOpensAnAssessmentReportAndATrialLessonReport() throws Exception {
        hub().findViewById(R.id.growthRecordLayout).performClick();
        Activity list = followStartedActivity();
        assertEquals(AnalysisReportListActivity.class, list.getClass());
        assertTrue(until(() -> visibleTexts(list.getWindow().getDecorView()).contains("Weekly report"), 5000));
        idle(600);
        open(list, "Trial lesson: clay modelling");
        Activity trial = followStartedActivity();
        assertEquals(AnalysisTrialLessonReportActivity.class, trial.getClass());
        assertTrue(loadedUrl(trial).endsWith("/h/trialLesson/report/lesson-7/3/"));
        idle(600);
        open(list, "Weekly report");
        Activity report = followStartedActivity();
        assertEquals(AnalysisReportActivity.class, report.getClass());
        assertTrue(loadedUrl(report).endsWith("/h/report/1/"));
        // Opening the weekly report must mark its notification read on the server.
        assertTrue(until(() -> !reportNotice().get("unread").getAsBoolean(), 5000));
    }

    @Test
    public void parentTapsTheHubsTitleTwice() throws Exception {
        Activity hub = hub();
        android.view.View title = hub.findViewById(com.melsadex.santu.R.id.toolbar);
        title.performClick();
        title.performClick();
        idle(300);
        // Two quick taps on the toolbar must leave the hub open, neither finishing nor destroyed.
        assertTrue(!hub.isFinishing() && !hub.isDestroyed());
    }

    @Test
    public void theDataCentreShowsTheSecondPageOnce() throws Exception {
        java.util.List<Integer> added = new java.util.ArrayList<>();
        // 21 copies plus the original notice make 22 rows, enough to need a second page; each copy
        // drops its id so insert assigns a new one, and is marked read.
        for (int i = 0; i < 21; i++) {
            JsonObject copy = reportNotice().deepCopy();
            copy.remove("id");
            copy.addProperty("unread", false);
            added.add(server.insert("notifications", copy).get("id").getAsInt());
        }
        try {
            MessageDataCenterActivity centre = start(MessageDataCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageDataCenterActivity.class).putExtra("item_position", 0));
            androidx.recyclerview.widget.RecyclerView list = ScanTest.find(centre.getWindow().getDecorView(), androidx.recyclerview.widget.RecyclerView.class);
            // Scrolling to the end asks for page 2; each report shows once.
            assertTrue(until(() -> {
                // Each poll measures and lays out the list 40000 px tall, putting every loaded row
                // on screen so the list reaches its end and asks for the next page.
                list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(40000, android.view.View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 40000);
                return centre.mAdapter.getData().size() >= 22;
            }, 10000));
            idle(500);
            // Exactly 22 after the extra wait shows page two was appended once, not twice.
            assertEquals(22, centre.mAdapter.getData().size());
        } finally {
            // Runs even when an assertion fails, so the inserted copies never outlive this test.
            for (int id : added) server.delete("notifications", id);
        }
    }

    @Test
    public void parentReadsAReportFromTheMessageDataCentre() throws Exception {
        Activity centre = start(MessageDataCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(), MessageDataCenterActivity.class).putExtra("item_position", 0));
        assertTrue(until(() -> visibleTexts(centre.getWindow().getDecorView()).contains("Weekly report"), 5000));
        ScanTest.clickRow(centre.getWindow().getDecorView(), "Weekly report");
        Activity report = followStartedActivity();
        assertEquals(AnalysisReportActivity.class, report.getClass());
        assertTrue(until(() -> !reportNotice().get("unread").getAsBoolean(), 5000));
        // The first centre row must drop its unread mark once the report has been read.
        assertTrue(until(() -> !((MessageDataCenterActivity) centre).mAdapter.getItem(0).getUnreadCount(), 3000));
    }
}

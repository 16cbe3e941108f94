package com.altavio.modules.view.parent.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.service.UserService;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.parent.analysis.activity.AnalysisReadReportListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DataAnalysisTest extends AppTestBase {

    @Test
    public void parentOpensTheChildsMonthlyReadingReports() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.await(UserService.THIS.getInitUserNew());
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("santu://data_analysis?child_id=3"));
        open.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity hub = start(AppDataAnalysisActivity.class, open);
        hub.findViewById(R.id.readLayout).performClick();
        Activity reports = followStartedActivity();
        assertEquals(AnalysisReadReportListActivity.class, reports.getClass());
        String month = stub.server.BackendServer.now().substring(0, 7);
        assertTrue(until(() -> visibleTexts(reports.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(month)), 10000));
    }
}

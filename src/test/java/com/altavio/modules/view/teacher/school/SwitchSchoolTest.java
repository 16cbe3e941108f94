package com.altavio.modules.view.teacher.school;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.teacher.school.activity.SwitchSchoolActivity;

import org.junit.Test;

import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static com.altavio.receiver.JPushMessageReceiverTest.http;
import static com.altavio.receiver.JPushMessageReceiverTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SwitchSchoolTest extends AppTestBase {

    @Test
    public void mySchoolsListsJoinedSchoolsAndPendingApplications() throws Exception {
        String token = signIn("13800000002", "TEACHER");
        http("POST", "/org/api/v1/school/join_application/", "{\"school_id\":2,\"reason\":\"I teach art\"}", token);
        assertEquals(1, server.rows("join_school_applications", a -> a.get("school_id").getAsInt() == 2).size());
        Activity activity = settle(start(SwitchSchoolActivity.class, null));
        RecyclerView list = activity.findViewById(R.id.schoolMineListRvList);
        assertTrue(shows(list, "Sunflower Kindergarten"));
        assertTrue(shows(list, "Maple Primary School"));
    }
}

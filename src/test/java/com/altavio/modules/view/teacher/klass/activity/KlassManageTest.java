package com.altavio.modules.view.teacher.klass.activity;

import android.widget.EditText;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.List;

import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KlassManageTest extends AppTestBase {

    @Test
    public void teacherCreatesAClassAndJoinsItAsCreator() throws Exception {
        AbsenceTest.teacherMain();
        KlassManageListActivity classes = (KlassManageListActivity) settle(start(KlassManageListActivity.class, null));
        assertTrue(until(() -> classes.getMPlusMenu() != null, 3000));
        tap(classes.getMPlusMenu());
        KlassManageActivity create = (KlassManageActivity) followStartedActivity();
        ((EditText) create.findViewById(R.id.className)).setText("Butterfly Class");
        assertTrue(until(() -> create.getMPlusMenu() != null, 3000));
        tap(create.getMPlusMenu());
        assertTrue(until(() -> !server.rows("classes", c -> "Butterfly Class".equals(c.get("name").getAsString())).isEmpty(), 5000));
        List<JsonObject> made = server.rows("classes", c -> "Butterfly Class".equals(c.get("name").getAsString()));
        assertEquals(2, made.get(0).get("created_by").getAsInt());
        assertEquals(2, made.get(0).getAsJsonArray("members").get(0).getAsJsonObject().get("user").getAsInt());
        assertTrue(followStartedActivity() instanceof KlassInfoActivity);
    }
}

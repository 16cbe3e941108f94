package com.altavio.modules.view.parent.scan;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.parent.checkcode.activity.CheckCodeChooseChildrenActivity;
import com.altavio.modules.view.parent.mine.activity.MineFollowedChildrenActivity;
import com.altavio.modules.view.parent.scan.activity.ScanActivity;
import com.altavio.modules.view.parent.scan.activity.ScanInviteKithChooseRelationTypeActivity;
import com.altavio.modules.view.parent.scan.activity.ScanInviteKithSelectChildrenActivity;
import com.altavio.react.ReactModulesTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ReactModulesTest.signIn("13800000001");
    }

    /** The camera's decoder hands the text to the scan view, which passes it to its Delegate. */
    static void scan(Activity activity, String text) throws Exception {
        QRCodeView view = find(activity.getWindow().getDecorView(), QRCodeView.class);
        assertNotNull(view);
        assertTrue(until(() -> view.onDecoded(text), 3000));
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Activity next() throws Exception {
        Activity[] next = new Activity[1];
        until(() -> (next[0] = followStartedActivity()) != null, 5000);
        return next[0];
    }

    static String dialogTexts() {
        return ShadowDialog.getLatestDialog() == null ? "" : visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
    }

    @Test
    public void followChildrenWithAKithCode() throws Exception {
        MineFollowedChildrenActivity followed = start(MineFollowedChildrenActivity.class, null);
        RoboMenu menu = new RoboMenu(followed);
        followed.onCreateOptionsMenu(menu);
        ((RoboMenuItem) menu.getItem(0)).click();
        ScanActivity scanner = (ScanActivity) followStartedActivity();
        scan(scanner, "https://qr.app.example/i/KITH5A");
        Activity select = next();
        assertTrue(select instanceof ScanInviteKithSelectChildrenActivity);
        assertTrue(until(() -> visibleTexts(select.getWindow().getDecorView()).toString().contains("Zhang Xiaoli"), 3000));
        select.findViewById(R.id.scanInviteKithSelectChildrenTvSure).performClick();
        Activity choose = followStartedActivity();
        assertTrue(choose instanceof ScanInviteKithChooseRelationTypeActivity);
        RecyclerView relations = find(choose.getWindow().getDecorView(), RecyclerView.class);
        idle(300);
        relations.getChildAt(2).performClick();
        assertTrue(until(() -> !server.rows("relations", x -> x.get("me").getAsInt() == 5 && x.get("kith").getAsInt() == 1).isEmpty(), 5000));
        JsonObject relation = server.rows("relations", x -> x.get("me").getAsInt() == 5).get(0);
        assertEquals("grandfather", relation.get("type").getAsString());
    }

    @Test
    public void pickUpCodeWithSeveralChildrenOpensTheChooserAndChecksTheChosenOneOut() throws Exception {
        ScanActivity scanner = start(ScanActivity.class, null);
        scan(scanner, "PICK1");
        Activity chooser = next();
        assertTrue(chooser instanceof CheckCodeChooseChildrenActivity);
        String texts = visibleTexts(chooser.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains("Wang Xiaoming") && texts.contains("Wang Xiaohong"));
        RecyclerView list = find(chooser.getWindow().getDecorView(), RecyclerView.class);
        idle(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains("Wang Xiaohong")) list.getChildAt(i).performClick();
        }
        chooser.findViewById(R.id.confirmView).performClick();
        assertTrue(until(() -> server.rows("daily_states", d -> d.get("code").getAsString().equals("PICK1")).size() == 1, 5000));
        assertEquals(4, server.rows("daily_states", d -> d.get("code").getAsString().equals("PICK1")).get(0).get("child_id").getAsInt());
    }

    @Test
    public void pickUpCodeRulesAndUnknownCodes() throws Exception {
        server.insert("cards", stub.server.BackendServer.obj("code", "PICK3", "purpose", "school2parent_pickup_student_qrcode",
                "school_id", 1, "user_ids", stub.server.BackendServer.list(3)));
        ScanActivity single = start(ScanActivity.class, null);
        scan(single, "PICK3");
        assertTrue(until(() -> server.rows("daily_states", d -> d.get("child_id").getAsInt() == 3).size() == 1, 5000));
        assertTrue(until(() -> dialogTexts().contains(single.getString(R.string.hint_scan_student_pickup_success)), 3000));

        ScanActivity again = start(ScanActivity.class, null);
        scan(again, "PICK3");
        assertTrue(until(() -> dialogTexts().contains(again.getString(R.string.hint_scan_student_has_left_school)), 5000));

        ScanActivity unknown = start(ScanActivity.class, null);
        scan(unknown, "NOPE");
        assertTrue(until(() -> dialogTexts().contains(unknown.getString(R.string.hint_error_qr_code)), 5000));
    }
}

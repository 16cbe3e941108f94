package com.altavio.modules.view.parent.scan;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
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

import java.time.Duration;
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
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
}

/*
 * Checks that a principal can open the staff invitation QR from the Me tab. The test finds
 * MineTeacherFragment among the main activity's top-level fragments, asserts the QR icon is
 * visible and taps it. It then checks that the QR screen draws an image and that the server holds
 * exactly one staff invitation card for school 1 besides the STAFF1 card.
 */
package com.altavio.modules.view.teacher.mine;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.teacher.klass.activity.KlassInviteQrActivity;
import com.altavio.modules.view.teacher.mine.fragment.MineTeacherFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SchoolQrTest extends AppTestBase {

    @Test
    public void principalOpensTheStaffInvitationQrFromMeTab() throws Exception {
        FragmentActivity main = (FragmentActivity) AbsenceTest.teacherMain();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineTeacherFragment) {
                // The QR icon is shown only to users who may invite staff. Checking it first keeps
                // the test from tapping a hidden view.
                assertEquals(View.VISIBLE, f.requireView().findViewById(R.id.mineTeacherIvSchoolQR).getVisibility());
                AbsenceTest.tap(f.requireView().findViewById(R.id.mineTeacherIvSchoolQR));
            }
        }
        Activity qr = followStartedActivity();
        assertTrue(String.valueOf(qr), qr instanceof KlassInviteQrActivity);
        // The screen draws the QR of a staff invitation code the stand-in issued for the school.
        ImageView code = qr.findViewById(R.id.qrCode);
        // The code is drawn only after the server returns an invitation card, so the test polls
        // for a drawable.
        assertTrue(until(() -> code.getDrawable() != null, 10000));
        // Ignoring the STAFF1 card and expecting a count of exactly one shows that opening the
        // screen created one new staff card for school 1.
        assertEquals(1, server.rows("cards", c -> "school_invitation_staff".equals(c.get("purpose").getAsString())
                && c.get("school_id").getAsInt() == 1 && !"STAFF1".equals(c.get("code").getAsString())).size());
    }
}

/*
 * Drives the teacher-side scanner and QR screens in Robolectric. Each scan test feeds decoded text
 * to the scan view through ScanTest.scan, then checks the activity that opens next or the rows the
 * stub server records. The @Before step grants permissions and signs in a teacher before any
 * screen starts, so no permission prompt interrupts a flow. The QR display tests start
 * KlassInviteQrActivity directly with school or class extras and check that exactly one new card
 * or invitation row was generated.
 */
package com.altavio.modules.view.parent.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.parent.scan.activity.ScanTeacherActivity;
import com.altavio.modules.view.teacher.klass.activity.KlassInviteQrActivity;
import com.altavio.modules.view.teacher.scan.activity.ScanTeacherClassInvitationActivity;
import com.altavio.modules.view.teacher.scan.activity.ScanTeacherWebLoginActivity;
import com.altavio.modules.view.teacher.school.activity.JoinSchoolApplicationActivity;
import com.altavio.receiver.JPushMessageReceiverTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.modules.view.parent.scan.ScanTest.next;
import static com.altavio.modules.view.parent.scan.ScanTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTeacherTest extends AppTestBase {

    /**
     * Runs before every test: it grants camera access for the scanner and storage access for
     * saving a code to the gallery, then signs in with the TEACHER role through the push-receiver
     * helper.
     */
    @Before
    public void signIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        JPushMessageReceiverTest.signIn("13800000002", "TEACHER");
    }

    /** The teacher home's scan menu opens this. */
    static ScanTeacherActivity scanner() {
        // Each call starts a fresh activity, so a test that scans twice calls it again rather than
        // reusing the first screen.
        return start(ScanTeacherActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanTeacherActivity.class));
    }

    @Test
    public void teacherJoinsASchoolWithItsCode() throws Exception {
        ScanTeacherActivity scanner = scanner();
        scan(scanner, "SCH1");
        // These checks treat user id 2 as the signed-in teacher. The join arrives asynchronously,
        // so the membership row is polled rather than read once.
        assertTrue(until(() -> !server.rows("school_members", m -> m.get("user").getAsInt() == 2 && m.get("school_id").getAsInt() == 1).isEmpty(), 5000));
        // A school code opens no further screen; a successful join finishes the scanner itself.
        assertTrue(until(scanner::isFinishing, 5000));
    }

    @Test
    public void teacherAsksToJoinAClassGivingAReason() throws Exception {
        scan(scanner(), "https://qr.app.example/i/CLS2T");
        Activity invitation = next();
        assertTrue(invitation instanceof ScanTeacherClassInvitationActivity);
        assertTrue(visibleTexts(invitation.getWindow().getDecorView()).contains("Rainbow Class"));
        // Gives the invitation screen 600 ms before submit is clicked.
        idle(600);
        invitation.findViewById(R.id.btnSubmit).performClick();
        android.app.Dialog reason = ShadowDialog.getLatestDialog();
        // The first send has an empty reason and must be refused with a toast while the dialog
        // stays open, which is why the same button is clicked again once text is set.
        reason.findViewById(R.id.btnSend).performClick();
        assertEquals(invitation.getString(R.string.hint_please_input_reason), ShadowToast.getTextOfLatestToast());
        ((EditText) reason.findViewById(R.id.schoolJoinEtReason)).setText("New art teacher");
        reason.findViewById(R.id.btnSend).performClick();
        // The request row must carry both the class from the scanned code, id 2, and the exact
        // typed reason.
        assertTrue(until(() -> !server.rows("class_join_requests", j -> j.get("user").getAsInt() == 2 && j.get("class_id").getAsInt() == 2
                && "New art teacher".equals(j.get("reason").getAsString())).isEmpty(), 5000));
        assertTrue(until(() -> invitation.getString(R.string.scan_teacher_class_invitation_send_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void teacherConfirmsAWebLogin() throws Exception {
        scan(scanner(), "WEB1");
        Activity login = next();
        assertTrue(login instanceof ScanTeacherWebLoginActivity);
        login.findViewById(R.id.scanTeacherWebLoginTvLogin).performClick();
        // get(0) expects a seeded web login row for this code; the poll waits for its confirmed
        // flag to turn true after the tap.
        assertTrue(until(() -> server.rows("web_logins", w -> "WEB1".equals(w.get("code").getAsString())).get(0).get("confirmed").getAsBoolean(), 5000));
        assertTrue(until(() -> login.getString(R.string.hint_web_login_success).equals(ShadowToast.getTextOfLatestToast()), 3000));
    }

    @Test
    public void staffCardOpensTheSchoolApplication() throws Exception {
        scan(scanner(), "STAFF1");
        Activity apply = next();
        assertTrue(apply instanceof JoinSchoolApplicationActivity);
        // The application screen receives the school from the staff card, school 1, as an int
        // extra; 0 is only the fallback when the extra is absent.
        assertEquals(1, apply.getIntent().getIntExtra("school_id", 0));
    }

    @Test
    public void parentClassCodesAndUnknownCodesAreRefused() throws Exception {
        ScanTeacherActivity scanner = scanner();
        // A class code meant for parents is refused on the teacher scanner with a dialog naming
        // the invitation purpose, instead of opening an invitation screen.
        scan(scanner, "CLS1P");
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(scanner.getString(R.string.scan_teacher_class_invitation_purpose)), 5000));
        // A fresh scanner is started for the unknown code rather than reusing the first one.
        ScanTeacherActivity again = scanner();
        scan(again, "NOPE42");
        assertTrue(until(() -> visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(again.getString(R.string.hint_error_qr_code)), 5000));
    }

    /** Saving to the gallery decodes the saved picture: that needs the real graphics. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void teacherShowsTheSchoolQrCode() throws Exception {
        Activity qr = start(KlassInviteQrActivity.class, new Intent(RuntimeEnvironment.getApplication(), KlassInviteQrActivity.class)
                .putExtra("school_id", 1).putExtra("role", "school_invitation_staff"));
        assertTrue(until(() -> ((ImageView) qr.findViewById(R.id.qrCode)).getDrawable() instanceof BitmapDrawable, 5000));
        // Showing the code must create a new card with the staff invitation purpose; excluding the
        // seeded STAFF1 card leaves exactly one.
        assertEquals(1, server.rows("cards", c -> "school_invitation_staff".equals(c.get("purpose").getAsString()) && !"STAFF1".equals(c.get("code").getAsString())).size());
        qr.findViewById(R.id.qrSaveLocal).performClick();
        // The message argument is the latest toast, so a failed save reports what was actually
        // toasted.
        assertTrue(ShadowToast.getTextOfLatestToast(), until(() -> qr.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void teacherShowsAClassInvitationCode() throws Exception {
        Activity qr = start(KlassInviteQrActivity.class, new Intent(RuntimeEnvironment.getApplication(), KlassInviteQrActivity.class)
                .putExtra("class_id", 1).putExtra("role", "parent"));
        assertTrue(until(() -> ((ImageView) qr.findViewById(R.id.qrCode)).getDrawable() instanceof BitmapDrawable, 5000));
        assertTrue(visibleTexts(qr.getWindow().getDecorView()).contains(qr.getString(R.string.hint_class_invited_for_qr_code)));
        // Exactly one invitation for class 1 created by user 2 must exist besides the seeded CLS1P
        // one, which shows the screen made its own.
        assertEquals(1, server.rows("class_invitations", i -> i.get("class_id").getAsInt() == 1 && i.get("created_by").getAsInt() == 2
                && !"CLS1P".equals(i.get("kii_code").getAsString())).size());
    }
}

/*
 * Checks how a record's attachment travels from the stub backend to the screen. One test builds a
 * two-page PDF with PDFBox and stores its bytes in the stub server, along with a record that
 * points at it. It then signs in, taps the file on the record's card and follows the started
 * viewer until its pages are laid out. The other test converts a timeline entry to its UI model
 * twice and checks that the attachment list survives. The static helpers of TimelineParentTest do
 * the signing in, the finding of the feed, the card layout and the text reading.
 */
package com.altavio.modules.view.common.timeline;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.R;
import com.altavio.AppTestBase;
import com.altavio.modules.pojo.attachment.AttachmentFile;
import com.altavio.modules.pojo.newrecord.NewRecord;
import com.altavio.modules.pojo.timeline.Timeline;
import com.altavio.modules.view.common.attachment.activity.PdfViewerActivity;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;
import com.altavio.modules.view.common.timeline.ui.NewRecordItemUI;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Base64;

import static com.altavio.modules.view.common.timeline.TimelineParentTest.card;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.signIn;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.texts;
import static com.altavio.modules.view.common.timeline.TimelineParentTest.timeline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.server.BackendServer.list;
import static stub.server.BackendServer.obj;

/**
 * A 360dp by 1600dp screen keeps several timeline cards laid out at once.
 */
@Config(qualifiers = "w360dp-h1600dp")
public class TimelineAttachmentTest extends AppTestBase {

    @Test
    public void aTwoPagePdfOnARecordOpensInTheViewerFromTheCard() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument document = new PDDocument()) {
            // The first page is 300 by 600 points and the second is 600 by 300, so their
            // height-to-width ratios are 2 and 0.5; the final check relies on this order.
            document.addPage(new PDPage(new PDRectangle(300, 600)));
            document.addPage(new PDPage(new PDRectangle(600, 300)));
            document.save(pdf);
        }
        // The size column is the real byte count of the saved PDF and created_by is 2. The id the
        // server generates here then keys the base64 bytes in file_bytes.
        JsonObject file = server.insert("files", obj("file_name", "Menu.pdf", "media_type", "application/pdf", "size", pdf.size(), "created_by", 2));
        server.insert("file_bytes", obj("id", file.get("id").getAsInt(), "data", Base64.getEncoder().encodeToString(pdf.toByteArray())));
        // A seeded record is deep-copied, so the seeded row stays unchanged, and its id is
        // removed, so the insert assigns a new id while the other fields stay as seeded.
        JsonObject record = server.rows("records", r -> r.toString().contains("We went to the park")).get(0).deepCopy();
        record.remove("id");
        record.getAsJsonArray("content_fields").get(0).getAsJsonObject().addProperty("content", "This week's menu.");
        // The file_id is written as a string, and type pdf is what sends the tap to the PDF
        // viewer, as the intent check below shows.
        record.add("files", list(obj("file_id", file.get("id").getAsString(), "type", "pdf")));
        String id = server.insert("records", record).get("id").getAsString();

        FragmentActivity main = (FragmentActivity) signIn("13800000001");
        // Storage permissions are granted before the tap, since the file is written out before the
        // viewer is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TimelineParentFragment fragment = timeline(main);
        RecyclerView attachments = card(fragment, id).findViewById(R.id.newRecordAttachmentList);
        assertTrue(texts(attachments).contains("Menu.pdf"));
        // The first child of the attachment list is the Menu.pdf row checked above. The file is
        // fetched first, so the next started activity is polled for up to 8 seconds.
        attachments.getChildAt(0).performClick();
        assertTrue(until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 8000));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PdfViewerActivity.class.getName(), open.getComponent().getClassName());

        // The recorded intent is replayed into a real PdfViewerActivity, and 300 ms of idle time
        // lets its pages be laid out.
        PdfViewerActivity viewer = start(PdfViewerActivity.class, open);
        idle(300);
        assertFalse(viewer.isFinishing());
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        assertEquals(viewer.getString(R.string.hint_pdf_forward), toolbar.getMenu().getItem(0).getTitle().toString());
        // The page views sit two levels inside pdfView: its first child's first child holds one
        // view per page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdfView)).getChildAt(0)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
        View tall = pages.getChildAt(0), wide = pages.getChildAt(1);
        // With pages fitted to a common width w, the tall page is 2w high and the wide one w/2, so
        // the tall height is four times the wide one.
        assertEquals(4 * wide.getLayoutParams().height, tall.getLayoutParams().height);
    }

    @Test
    public void aRecordsAttachmentStaysWhenItsEntryIsShownAgain() throws Exception {
        signIn("13800000001");
        AttachmentFile pdf = new AttachmentFile();
        pdf.setType("pdf");
        pdf.setFile_name("Menu.pdf");
        NewRecord record = new NewRecord();
        record.getFiles().add(pdf);
        Timeline entry = new Timeline();
        entry.setObject_label("record");
        entry.setData(record);
        entry.toTimelineUI();
        // The first conversion's result is discarded. Converting again must still give exactly one
        // attachment, so a repeated conversion neither drops nor duplicates the file.
        assertEquals(1, ((NewRecordItemUI) entry.toTimelineUI().getData()).getAttachments().size());
    }
}

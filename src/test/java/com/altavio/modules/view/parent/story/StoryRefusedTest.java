/*
 * Drives the story editor opened in edit mode with a note built in the test. One test saves an
 * edit of note 999, which the server answers with Not found, and checks that the refusal toast
 * appears and the loading dialog closes. The other test deletes the note's only photo in the media
 * preview, then hands the preview's result back to the editor and expects an empty media list.
 */
package com.altavio.modules.view.parent.story;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.pojo.media.Media;
import com.altavio.modules.view.common.media.activity.MediaShowPagerActivity;
import com.altavio.modules.view.common.media.fragment.MediaItemFragment;
import com.altavio.modules.view.parent.story.activity.StoryAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.modules.view.common.newrecord.PostingTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoryRefusedTest extends AppTestBase {

    @Test
    public void anEditOfAStoryThatIsGoneShowsTheRefusalAndClosesTheLoadingDialog() throws Exception {
        signIn("13800000001");
        NoteSubmit gone = new NoteSubmit();
        gone.id = 999;
        gone.text = "Beans";
        // An Activity built by Robolectric serves as the caller that starts the editor.
        StoryAddActivity.openStoryEditActivity(Robolectric.buildActivity(Activity.class).setup().get(), gone, false, true);
        StoryAddActivity editor = (StoryAddActivity) followStartedActivity();
        ((EditText) editor.findViewById(R.id.story_add_et_text)).setText("Beans and peas");
        idle(600);
        // A menu item with id 0 is handed to the options handler to save the edit.
        editor.onOptionsItemSelected(new RoboMenuItem(0));
        // The loading dialog must be showing right after the save starts and closed once the
        // refusal arrives.
        assertTrue(editor.getDialog().isShowing());
        assertTrue(until(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(editor.getDialog().isShowing());
    }

    @Test
    public void aPhotoDeletedInThePreviewLeavesTheStory() throws Exception {
        signIn("13800000001");
        NoteSubmit note = new NoteSubmit();
        note.id = 999;
        note.text = "Kites";
        Media photo = new Media();
        photo.media_id = "77";
        photo.type = "picture";
        note.medias.add(photo);
        StoryAddActivity.openStoryEditActivity(Robolectric.buildActivity(Activity.class).setup().get(), note, false, true);
        StoryAddActivity editor = (StoryAddActivity) followStartedActivity();
        MediaItemFragment media = (MediaItemFragment) editor.getSupportFragmentManager().findFragmentById(R.id.story_add_fl_medias);
        assertEquals(1, media.getMedias().size());
        GridView grid = (GridView) media.getView();
        // Builds the first grid cell from the adapter and clicks its image, which asks the editor
        // to start the preview for a result.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.media_iv_image).performClick();
        Intent opened = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The recorded intent is started here, because Robolectric only records it.
        MediaShowPagerActivity preview = start(MediaShowPagerActivity.class, opened);
        View delete = preview.findViewById(R.id.media_iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Robolectric does not route results by itself, so the preview's result code and intent
        // are delivered to the editor, which must then drop the deleted photo.
        shadowOf(editor).receiveResult(opened, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        assertTrue(media.getMedias().isEmpty());
    }
}

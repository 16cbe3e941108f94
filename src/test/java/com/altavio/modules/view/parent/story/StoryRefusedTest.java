package com.altavio.modules.view.parent.story;

import android.app.Activity;
import android.widget.EditText;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.network.param.NoteSubmit;
import com.altavio.modules.view.parent.story.activity.StoryAddActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import static com.altavio.modules.view.common.newrecord.PostingTest.signIn;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoryRefusedTest extends AppTestBase {

    @Test
    public void anEditOfAStoryThatIsGoneShowsTheRefusalAndClosesTheLoadingDialog() throws Exception {
        signIn("13800000001");
        NoteSubmit gone = new NoteSubmit();
        gone.id = 999;
        gone.text = "Beans";
        StoryAddActivity.openStoryEditActivity(Robolectric.buildActivity(Activity.class).setup().get(), gone, false, true);
        StoryAddActivity editor = (StoryAddActivity) followStartedActivity();
        ((EditText) editor.findViewById(R.id.story_add_et_text)).setText("Beans and peas");
        idle(600);
        editor.onOptionsItemSelected(new RoboMenuItem(0));
        assertTrue(editor.getDialog().isShowing());
        assertTrue(until(() -> "Not found".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertFalse(editor.getDialog().isShowing());
    }
}

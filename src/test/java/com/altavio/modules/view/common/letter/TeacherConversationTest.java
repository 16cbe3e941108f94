/*
 * Checks that a teacher can open a conversation from the message tab of the teacher's main screen.
 * The tab is reached by tapping the third tab button and then finding the message fragment among
 * the activity's fragments. Touching a row must request the letter list screen for that
 * conversation.
 */
package com.altavio.modules.view.common.letter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.letter.activity.LetterListActivity;
import com.altavio.modules.view.teacher.index.fragment.TeacherMessageFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.altavio.modules.view.common.absence.AbsenceTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TeacherConversationTest extends AppTestBase {

    /** Taps the teacher's message tab and returns its view. */
    static View messageTab(Activity main) throws Exception {
        // Child index 2 is the third tab button. The fragment searched for below is expected to be
        // attached after this tap.
        AbsenceTest.tap(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2));
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherMessageFragment) return f.requireView();
        }
        // Reached only when no attached fragment is the message fragment, for example if the tabs
        // are reordered.
        throw new AssertionError("no message tab");
    }

    @Test
    public void teacherOpensAConversationFromTheMessageTab() throws Exception {
        View tab = messageTab(AbsenceTest.teacherMain());
        RecyclerView list = tab.findViewById(R.id.lv_list);
        assertTrue(until(() -> shows(list, "Thank you, teacher!"), 8000));
        ConversationTest.touchRow(list, "Thank you, teacher!");
        // Robolectric records started activities instead of running them, so the intent that the
        // row touch produced is read back here.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LetterListActivity.class.getName(), next.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check instead of passing by chance.
        assertEquals(1, next.getIntExtra("conversation_id", 0));
    }
}

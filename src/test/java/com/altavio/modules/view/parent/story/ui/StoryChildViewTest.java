/*
 * Checks that a StoryChildView given a named user and grown with startToBig shows the name among
 * its visible texts; the failure message lists the texts found.
 */
package com.altavio.modules.view.parent.story.ui;

import com.altavio.AppTestBase;
import com.altavio.modules.pojo.org.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

public class StoryChildViewTest extends AppTestBase {

    @Test
    public void theGrownChildShowsItsName() {
        User child = new User();
        child.id = 3;
        child.name = "Wang Xiaoming";
        StoryChildView view = new StoryChildView(RuntimeEnvironment.getApplication());
        view.setUser(child);
        view.startToBig();
        assertTrue(visibleTexts(view).toString(), visibleTexts(view).contains("Wang Xiaoming"));
    }
}

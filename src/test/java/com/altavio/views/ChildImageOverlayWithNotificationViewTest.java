/*
 * Checks that setUserList leaves the caller's list in its order: a mutable list holding ids 3 and
 * 4 must still hold them in that order after the view has used it.
 */
package com.altavio.views;

import com.altavio.AppTestBase;
import com.altavio.modules.pojo.org.User;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ChildImageOverlayWithNotificationViewTest extends AppTestBase {

    @Test
    public void showingAListLeavesTheCallersListInItsOrder() {
        User first = new User();
        first.id = 3;
        User second = new User();
        second.id = 4;
        List<User> users = new ArrayList<>(Arrays.asList(first, second));
        ChildImageOverlayWithNotificationView view = new ChildImageOverlayWithNotificationView(RuntimeEnvironment.getApplication());
        view.setUserList(users);
        assertEquals(Arrays.asList(first, second), users);
    }
}

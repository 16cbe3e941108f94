/*
 * Checks TeacherPermissionChooseView with record role filtering turned on for the current school
 * and two school roles in the cache. Given role 2 as preselected, the first expand must list each
 * of the two roles only once, and the chosen ids must still be just 2.
 */
package com.altavio.views;

import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.pojo.org.School;
import com.altavio.modules.pojo.org.SchoolRole;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class TeacherPermissionChooseViewTest extends AppTestBase {

    /**
     * Builds a SchoolRole holding only the id and name the view needs.
     */
    static SchoolRole role(int id, String name) {
        SchoolRole role = new SchoolRole();
        role.id = id;
        role.name = name;
        return role;
    }

    @Test
    public void aPreselectedRoleShowsEachRoleOnceOnFirstExpand() {
        School school = new School();
        school.config = new School.SchoolConfig();
        school.config.role_filter_record = true;
        OrgCache.THIS.updateCurrentSchoolDetail(school);
        UserCache.THIS.updateSchoolRoles(Arrays.asList(role(1, "Heads"), role(2, "Teachers")));
        // The view is built under AppTheme, so its layout can resolve the theme's attributes when
        // it inflates.
        TeacherPermissionChooseView view = new TeacherPermissionChooseView(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // The three false flags are passed as they stand; the last argument preselects role 2.
        view.setData(false, false, false, Collections.singletonList(2));
        view.findViewById(R.id.iv_arrow).performClick();
        // Two roles must give exactly two rows; a preselected role listed a second time would give
        // three.
        assertEquals(2, ((LinearLayout) view.findViewById(R.id.whitelist_list)).getChildCount());
        assertArrayEquals(new Integer[]{2}, view.getChoosedWhiteListIds());
    }
}

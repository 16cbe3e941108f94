/*
 * Tests how a parent picks tags for subscription 9 in ChooseTagActivity: a recommended tag is
 * tapped twice, a second tag is found by search, and finishing returns both. Chosen tags collect
 * in the "chosen" container in the order they were picked. Finishing returns them as the
 * "choosedTags" parcelable list in the same order.
 */
package com.altavio.modules.view.common.tag;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.pojo.Tag;
import com.altavio.modules.view.common.absence.AbsenceTest;
import com.altavio.modules.view.common.tag.activity.ChooseTagActivity;
import com.altavio.views.tagview.TagContainerLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.altavio.modules.view.common.absence.AbsenceTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseTagTest extends AppTestBase {

    @Test
    public void parentPicksARecommendedAndASearchedTag() throws Exception {
        Activity main = AbsenceTest.login("13800000001");
        ChooseTagActivity choose = start(ChooseTagActivity.class, new Intent(main, ChooseTagActivity.class).putExtra("subscribe_id", 9));
        TagContainerLayout recommend = choose.findViewById(R.id.recommend_tags);
        TagContainerLayout chosen = choose.findViewById(R.id.choosed_tags);
        // Four recommended tags load asynchronously.
        assertTrue(until(() -> recommend.getChildCount() == 4, 5000));
        tap(recommend.getTagView(0));
        // The second tap on the same tag only shows the "already chosen" toast, so the chosen
        // container still holds one tag.
        tap(recommend.getTagView(0));
        assertEquals(choose.getString(R.string.hint_tag_choosed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, chosen.getChildCount());

        SearchView search = (SearchView) choose.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bra", false);
        ListView results = choose.findViewById(R.id.lv_tag_search_result);
        // Typing "bra" filters the search results down to one tag.
        assertTrue(until(() -> results.getAdapter().getCount() == 1, 5000));
        // Clicking position 0 without a row view adds the result after the first choice, at index
        // 1.
        results.performItemClick(null, 0, 0);
        assertEquals("Brave", chosen.getTagView(1).getText());

        choose.getToolbar().getMenu().performIdentifierAction(R.id.action_finish, 0);
        assertTrue(choose.isFinishing());
        ArrayList<Tag> tags = shadowOf(choose).getResultIntent().getParcelableArrayListExtra("choosedTags");
        assertEquals("Curious", tags.get(0).getName());
        // The searched tag comes back with the id of the stub server's "Brave" row, so its id is
        // carried through rather than created anew.
        assertEquals(server.rows("tags", t -> "Brave".equals(t.get("name").getAsString())).get(0).get("id").getAsInt(), tags.get(1).getId());
    }
}

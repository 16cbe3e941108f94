/*
 * Tests the address search screen that the record editor opens from its place field. A location
 * fix lists nearby places nearest first, a typed query replaces them with matches, and a picked
 * place fills the place field and is saved with the new record; when the fix fails, an error shows
 * and "no place" can still be chosen. ShadowClient turns the AMap location client into a no-op, so
 * fixes reach the screen only through locate or onLocationFailed. rows lays out the result list
 * before reading its texts, and the upload service started by the first test is stopped after each
 * test.
 */
package com.altavio.modules.view.common.address;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.altavio.AppTestBase;
import com.altavio.R;
import com.altavio.modules.view.common.address.activity.AddressSearchActivity;
import com.altavio.modules.view.common.newrecord.PostingTest;
import com.altavio.modules.view.common.newrecord.activity.ParentAddRecordActivity;
import com.altavio.modules.view.common.newrecord.view.LocationSelectorView;
import com.altavio.utils.location.Point;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlaceSearchTest extends AppTestBase {

    /**
     * Depth-first search of the view tree for the first LocationSelectorView; it returns null when
     * there is none, which the first test polls on while the fragment is still building.
     */
    static LocationSelectorView placeField(View view) {
        if (view instanceof LocationSelectorView) return (LocationSelectorView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                LocationSelectorView found = placeField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static String rows(AddressSearchActivity search) {
        RecyclerView list = search.findViewById(R.id.address_lv_list);
        // The RecyclerView creates its rows only once it has been measured and laid out: 1080 px
        // wide exactly and at most 4000 px tall. The row texts are then joined with "|".
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return String.join("|", visibleTexts(list));
    }

    /** The location SDK's client: it locates nothing by itself; the test reports the fix. */
    @Implements(AMapLocationClient.class)
    public static class ShadowClient {
        /**
         * All of these methods do nothing, so creating and starting the client never produces a
         * location callback; the test supplies the fix itself.
         */
        @Implementation
        protected void __constructor__(Context context) {
        }

        @Implementation
        protected void setLocationListener(AMapLocationListener l) {
        }

        @Implementation
        protected void setLocationOption(AMapLocationClientOption option) {
        }

        @Implementation
        protected void enableBackgroundLocation(int id, Notification notification) {
        }

        @Implementation
        protected void startLocation() {
        }
    }

    /** The device's fix, as the location helper reports it to the screen. */
    static void locate(AddressSearchActivity search) {
        // A fixed position with city and country, handed straight to onLocationSuccess, which is
        // where a real fix would arrive.
        Point fix = new Point(31.2300, 121.4740);
        fix.city = "Shanghai";
        fix.country = "China";
        search.onLocationSuccess(fix);
    }

    @After
    public void stopUploads() {
        // Stops the upload service after each test so it does not carry into the next one.
        PostingTest.stopUploadService();
    }

    @Test
    @Config(shadows = ShadowClient.class)
    public void placeFieldPicksANearbyOrSearchedPlaceForTheRecord() throws Exception {
        PostingTest.signIn("13800000001");
        PostingTest.startUploadService();
        // Grants location and storage permissions up front so no permission prompt interrupts the
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        ParentAddRecordActivity add = start(ParentAddRecordActivity.class, null);
        assertTrue(until(() -> add.getFragment() != null && add.getFragment().getView() != null
                && placeField(add.getFragment().getView()) != null, 10000));
        PostingTest.firstEditText(add.getFragment().getView()).setText("Picnic at the museum");
        idle(600);
        placeField(add.getFragment().getView()).performClick();
        // The place field tap only records the started intent; the test starts
        // AddressSearchActivity with that same intent so the search screen gets its extras.
        Intent opened = shadowOf(add).getNextStartedActivity();
        AddressSearchActivity search = start(AddressSearchActivity.class, opened);

        locate(search);
        // Nearby places come nearest first.
        assertTrue(until(() -> rows(search).contains("Sunflower Kindergarten"), 8000));
        String around = rows(search);
        assertTrue(around, around.indexOf("Sunflower Kindergarten") < around.indexOf("People's Park"));

        // A menu item titled "search" switches the screen into search mode, where the text field
        // drives the list.
        RoboMenuItem searchItem = new RoboMenuItem();
        searchItem.setTitle("search");
        search.onOptionsItemSelected(searchItem);
        ((EditText) search.findViewById(R.id.address_et_text)).setText("museum");
        // The query "museum" has to bring in Science Museum and drop the nearby People's Park.
        assertTrue(until(() -> rows(search).contains("Science Museum") && !rows(search).contains("People's Park"), 8000));

        RecyclerView list = search.findViewById(R.id.address_lv_list);
        // Clicks the row that contains Science Museum; choosing a row finishes the search screen
        // right away.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleTexts(list.getChildAt(i)).contains("Science Museum")) list.getChildAt(i).performClick();
        }
        assertTrue(search.isFinishing());
        idle(300);
        // The place field shows the chosen place as name·city.
        assertTrue(visibleTexts(placeField(add.getFragment().getView())).contains("Science Museum·Shanghai"));

        add.onOptionsItemSelected(new RoboMenuItem(0));
        // Saving has to create exactly one matching record, whose geo_id must equal the expected
        // server id of 3.
        assertTrue(until(() -> server.rows("records", r -> r.toString().contains("Picnic at the museum")).size() == 1, 15000));
        assertEquals(3, server.rows("records", r -> r.toString().contains("Picnic at the museum")).get(0).get("geo_id").getAsInt());
    }

    @Test
    @Config(shadows = ShadowClient.class)
    public void aFailedFixSaysSoAndNoPlaceCanStillBeChosen() throws Exception {
        PostingTest.signIn("13800000001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // Starts search directly with a subscribe_id extra, without the record editor.
        AddressSearchActivity search = start(AddressSearchActivity.class, new Intent().putExtra("subscribe_id", 7));
        search.onLocationFailed();
        idle(100);
        String shown = String.join("|", visibleTexts(search.getWindow().getDecorView()));
        // A failed fix shows the location-failed hint, and no nearby places appear.
        assertTrue(shown, shown.contains(search.getString(R.string.hint_request_location_failed)));
        assertFalse(rows(search).contains("Sunflower Kindergarten"));
        // The none view still works: it finishes the screen with is_none set to true in the
        // result.
        search.findViewById(R.id.address_tv_none).performClick();
        assertTrue(search.isFinishing());
        assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("is_none", false));
    }
}

/*
 * Checks that a native module call made while EntrustmentPageActivity is the current screen
 * settles its JS promise. After sign-in the page is started for an entrustment with id 1, and
 * MediaModule.chooseLocalMedia starts a picker for result from that page. A RESULT_OK carrying one
 * MediaBean under selected_media must resolve the recording promise with exactly that bean's url.
 */
package com.altavio.react;

import android.app.Activity;
import android.content.Intent;

import com.altavio.AppTestBase;
import com.altavio.modules.pojo.notification.Entrustment;
import com.altavio.modules.view.common.more.activity.EntrustmentPageActivity;
import com.altavio.modules.view.common.selector.bean.MediaBean;
import com.altavio.react.ReactModulesTest.RecordingPromise;
import com.altavio.react.module.MediaModule;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A React screen with a header (BaseReactHeaderActivity) as the host of the native modules' screens. */
public class ReactHeaderHostTest extends AppTestBase {

    @Test
    public void aPhotoPickedFromAHeaderScreenResolvesTheJsPromise() throws Exception {
        Activity main = ReactModulesTest.signIn("13800000001");
        Entrustment entrustment = new Entrustment();
        entrustment.id = 1;
        EntrustmentPageActivity page = start(EntrustmentPageActivity.class, EntrustmentPageActivity.getEntrustmentReactActivityIntent(main, entrustment));
        RecordingPromise picked = new RecordingPromise();
        ReactModulesTest.reactContext().getNativeModule(MediaModule.class).chooseLocalMedia(picked);
        // The picker intent is read from the page's own shadow, so the request must have been
        // started for result from this page; the result is then delivered back to that page with
        // the same intent.
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        MediaBean bean = new MediaBean();
        bean.url = "/sdcard/DCIM/pickup.jpg";
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("selected_media", new ArrayList<>(Collections.singletonList(bean))));
        assertEquals(Collections.<Object>singletonList("/sdcard/DCIM/pickup.jpg"), picked.resolved);
    }
}

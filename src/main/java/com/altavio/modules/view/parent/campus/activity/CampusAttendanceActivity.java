/*
 * Shows a child's attendance analysis in an embedded web fragment. The ids come in through the
 * Intent, the page address uses the user id, and both ids go out as headers. The toolbar title
 * joins the child's name from OrgCache and the screen title. This class keeps no reference to the
 * fragment and does not override back handling.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.view.common.webview.CommonWebFragment;

import java.util.HashMap;

public class CampusAttendanceActivity extends BaseHeadActivity {
    @BindView(R.id.content)
    FrameLayout mContent;

    private int mUserId ;
    private int mSchoolId;

    public static void startActivity(Context context,int userId, int schoolId) {
        Intent intent = new Intent(context, CampusAttendanceActivity.class);
        intent.putExtra("user_id", userId)
                .putExtra("school_id", schoolId);
        context.startActivity(intent);
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_attendance;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.campus_common_fragment_content_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        mUserId =  getIntent().getIntExtra("user_id",0);
        mSchoolId =  getIntent().getIntExtra("school_id", 0);
        // The title reads as the cached child name, a middle dot, then the localized title. The
        // lookup uses the id read above, which is 0 when the extra is absent.
        toolbar.setTitle(OrgCache.THIS.getUserCacheById(mUserId).getChildName() + " · " + getString(getHeadTitle()));
        toolbar.setNavigationIcon(com.altavio.R.mipmap.icon_close);
        // The page address is built from the user id read just above, so the Intent reads must
        // come first.
        CommonWebFragment webFragment = CommonWebFragment.getInstance(String.format("https://app.school-portal.example/h/analysis-checkinout/%s/",String.valueOf(mUserId)),initHeader());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content,webFragment);
        // Runs the add at once, and still goes ahead if the activity's state was already saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Headers carry both ids as strings; a missing extra gives "0".
     */
    private HashMap<String, String > initHeader(){
        final HashMap<String, String> objectHashMap = new HashMap<>();
        objectHashMap.put("UserId",String.valueOf(mUserId));
        objectHashMap.put("SchoolId",String.valueOf(mSchoolId));
        return objectHashMap;

    }
}

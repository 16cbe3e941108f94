/*
 * Shows a child's assessment report in an embedded web fragment. startActivity packs the user and
 * school ids into the Intent, and onCreateView reads them back, defaulting to 0. It builds the
 * page address from the user id and sends both ids as request headers. The fragment is added
 * synchronously and kept in a field, so a back press first steps back through the web history and
 * closes the screen only when no history is left.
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
import com.altavio.modules.view.common.webview.CommonWebFragment;

import java.util.HashMap;

public class CampusAssessmentActivity extends BaseHeadActivity{
    @BindView(R.id.content)
    FrameLayout mContent;

    private int mUserId ;
    private int mSchoolId;

    /**
     * Kept as a field so onBackPressed can ask the fragment about its web history.
     */
    CommonWebFragment mWebFragment;

    public static void startActivity(Context context,int userId, int schoolId) {
        Intent intent = new Intent(context, CampusAssessmentActivity.class);
        intent.putExtra("user_id", userId)
                .putExtra("school_id", schoolId);
        context.startActivity(intent);
    }

    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_Assessment;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.campus_common_fragment_content_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        mUserId =  getIntent().getIntExtra("user_id",0);
        mSchoolId =  getIntent().getIntExtra("school_id", 0);
        toolbar.setNavigationIcon(com.altavio.R.mipmap.icon_close);
        // Both the page address and the headers use the ids read just above, so those reads must
        // come first.
        mWebFragment = CommonWebFragment.getInstance(String.format("https://app.school-portal.example/h/assessmentReport/%s/",String.valueOf(mUserId)),initHeader());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.content,mWebFragment);
        // commitNow applies the add at once, so mWebFragment is attached before any back press.
        // Allowing state loss lets the commit go ahead even if state was already saved.
        fragmentTransaction.commitNowAllowingStateLoss();
    }

    /**
     * Builds the UserId and SchoolId headers from the current field values; an extra missing from
     * the Intent gives "0".
     */
    private HashMap<String, String > initHeader(){
        final HashMap<String, String> objectHashMap = new HashMap<>();
        objectHashMap.put("UserId",String.valueOf(mUserId));
        objectHashMap.put("SchoolId",String.valueOf(mSchoolId));
        return objectHashMap;

    }

    @Override
    public void onBackPressed() {
        // Uses the back press for web navigation while the page has history; only at the first
        // page does the default back handling run.
        if (mWebFragment.canGoBack()){
            mWebFragment.goBack();
            return;
        }
        super.onBackPressed();
    }
}

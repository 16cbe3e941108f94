/*
 * Shows a school recipe web page in a CommonWebFragment, sending the school id from the launching
 * intent and the cached user token as request headers. startActivity puts the id into the intent.
 * onCreateView reads it back before building the headers, so the order of those steps matters. A
 * toolbar item reloads the page.
 */
package com.altavio.modules.view.teacher.recipe.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.webview.CommonWebFragment;

import java.util.HashMap;

public class TeacherRecipeActivity extends BaseHeadActivity {

    /**
     * The id travels under school_id. onCreateView falls back to 0 if the extra is missing.
     */
    public static void startActivity(Context context, int schoolId) {
        Intent intent = new Intent(context, TeacherRecipeActivity.class);
        intent.putExtra("school_id", schoolId);
        context.startActivity(intent);
    }

    @BindView(R.id.content)
    FrameLayout mContent;

    CommonWebFragment fragment;

    private int mSchoolId;

    @Override
    public int getLayout() {
        return com.altavio.R.layout.common_fragment_content_layout_new;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar mToolbar) {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(com.altavio.R.mipmap.icon_close_basecolor_new);
            mToolbar.setTitleTextColor(ContextCompat.getColor(this, com.altavio.R.color.black));
        }

        // Must come before initHeader, which reads mSchoolId when the fragment is first created.
        mSchoolId = getIntent().getIntExtra("school_id", 0);

        // After recreation the fragment manager has already restored the web fragment, so it is
        // looked up instead of adding a second copy over it.
        if (savedInstanceState != null) {
            fragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (fragment == null) {
            fragment = CommonWebFragment.getInstance("https://app.school.example/h/cookbook/", initHeader());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.content, fragment);
            // commitNow attaches the fragment synchronously, so it is in place before the activity
            // finishes creating.
            transaction.commitNowAllowingStateLoss();
        }

    }

    private HashMap<String, String> initHeader() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("school-id", String.valueOf(mSchoolId));
        headers.put("auth-token", UserCache.THIS.getToken());
        return headers;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Reloads the current web view, and does nothing while the fragment or its web view is not
        // available.
        menu.add(com.altavio.R.string.today).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (fragment != null && fragment.getWebView() != null) {
                    fragment.getWebView().reload();
                }

                return true;
            }
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_recipe;
    }
}

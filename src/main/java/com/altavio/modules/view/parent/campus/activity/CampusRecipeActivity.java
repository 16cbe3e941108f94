/*
 * Shows a school recipe web page inside a web fragment, below a header with a close icon. The
 * school id from the intent and the user's auth token are sent as request headers built by
 * initHeader. After recreation the restored fragment is reused so the page is not added twice. The
 * toolbar's menu item reloads the web view.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.UserCache;
import com.altavio.modules.view.common.webview.CommonWebFragment;

import java.util.HashMap;

public class CampusRecipeActivity extends BaseHeadActivity {

    @BindView(R.id.content)
    FrameLayout mContent;

    private int mSchoolId;

    /**
     * Null until onCreateView either restores or creates it; the menu action checks it before use.
     */
    CommonWebFragment fragment;


    public static void startActivity(Context context, int userId, int schoolId) {
        Intent intent = new Intent(context, CampusRecipeActivity.class);
        // The user id is put in the intent, but this class reads back only the school id.
        intent.putExtra("user_id", userId)
                .putExtra("school_id", schoolId);
        context.startActivity(intent);
    }



    @Override
    public int getHeadTitle() {
        return com.altavio.R.string.title_recipe;
    }

    @Override
    public int getLayout() {
        return com.altavio.R.layout.campus_common_fragment_content_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {

        mSchoolId = getIntent().getIntExtra("school_id", 0);
        toolbar.setNavigationIcon(com.altavio.R.mipmap.icon_close);
        // Only a recreated activity can hold a restored fragment, so the lookup runs only when
        // saved state exists.
        if (savedInstanceState != null) {
            fragment = (CommonWebFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        }
        if (fragment == null) {
            fragment = CommonWebFragment.getInstance("https://app.campus.example/h/cookbook/", initHeader());
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            beginTransaction.add(R.id.content, fragment);
            // Commits at once, allowing state loss, so the fragment is in the container when
            // onCreateView returns.
            beginTransaction.commitNowAllowingStateLoss();
        }

    }


    /**
     * Header values are strings: the school id is turned into text, and the token is read from the
     * user cache at the moment of the call.
     */
    private HashMap<String, String> initHeader() {
        HashMap<String, String> map = new HashMap<>();
        map.put("school-id", String.valueOf(mSchoolId));
        map.put("auth-token", UserCache.THIS.getToken());
        return map;
    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(com.altavio.R.string.today)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The item, labelled with the today string, reloads the current page and
                        // does nothing if the fragment or its web view is not there yet.
                        if (fragment != null && fragment.getWebView() != null) {
                            fragment.getWebView().reload();
                        }
                        return true;
                    }
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }


}

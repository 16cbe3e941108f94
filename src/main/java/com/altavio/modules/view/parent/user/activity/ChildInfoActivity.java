package com.altavio.modules.view.parent.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.timeline.fragment.TimelineParentFragment;

/**
 * A child's page, opened by child id: the child's name as title and the child's own timeline.
 */
public class ChildInfoActivity extends BaseHeadActivity {

    public static void openChildInfoActivity(Context context, int childId) {
        Intent intent = new Intent(context, ChildInfoActivity.class);
        intent.putExtra("child_id", childId);
        context.startActivity(intent);
    }

    @Override
    public int getHeadTitle() {
        return R.string.student;
    }

    @Override
    public int getLayout() {
        return R.layout.class_record_activity_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        int childId = getIntent().getIntExtra("child_id", 0);
        User child = OrgCache.THIS.getUserCacheById(childId);
        if (child != null && child.name != null) {
            toolbar.setTitle(child.name);
        }
        if (savedInstanceState == null) {
            TimelineParentFragment fragment = TimelineParentFragment.Companion.getInstance(childId);
            fragment.onVisible();
            getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commitAllowingStateLoss();
        }
    }
}

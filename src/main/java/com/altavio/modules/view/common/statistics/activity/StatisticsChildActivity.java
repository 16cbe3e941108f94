/*
 * Lists the current user's children from OrgCache in a grid, and uses the layout and title given
 * below. Picking a child is handled by the adapter, which opens StatisticsActivity for that child.
 */
package com.altavio.modules.view.common.statistics.activity;

import android.os.Bundle;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity;
import com.altavio.modules.cache.OrgCache;
import com.altavio.modules.pojo.org.User;
import com.altavio.modules.view.common.statistics.adapter.StatisticsChildChooseAdapter;

import java.util.List;

public class StatisticsChildActivity extends BaseHeadActivity {
    @BindView(R.id.child_choose_gv_list)
    GridView mGridView;

    @Override
    public void onCreateView(Bundle savedInstanceState, Toolbar toolbar) {
        List<User> childs = OrgCache.THIS.getMyChildren();

        // An empty list gives an empty grid.
        mGridView.setAdapter(new StatisticsChildChooseAdapter(this, childs));
    }

    @Override
    public int getHeadTitle() {
        return R.string.choose_children;
    }

    @Override
    public int getLayout() {
        return R.layout.statistics_child_choose_layout;
    }
}

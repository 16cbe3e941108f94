/*
 * Connects StatisticsChildActivity to its layout by finding the GridView in the given view tree
 * and storing it in the activity's mGridView field. unbind clears it again and can run only once.
 */
package com.altavio.modules.view.common.statistics.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class StatisticsChildActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private StatisticsChildActivity target;

    public StatisticsChildActivity_ViewBinding(StatisticsChildActivity target) {
        // The whole window's decor view serves as the search root when no source is given.
        this(target, target.getWindow().getDecorView());
    }

    public StatisticsChildActivity_ViewBinding(StatisticsChildActivity target, View source) {
        super(target, source);

        this.target = target;

        // Fails at once if the layout has no GridView with this id.
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.child_choose_gv_list, "field 'mGridView'", GridView.class);
    }

    @Override
    public void unbind() {
        StatisticsChildActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call throw.
        this.target = null;

        // Drops the activity's reference to the view before the base class releases its own
        // bindings.
        target.mGridView = null;

        super.unbind();
    }
}

/*
 * Binds the city list RecyclerView of InterestingCityChooseActivity and clears it on unbind. The
 * one-argument constructor searches the window's decor view. findRequiredViewAsType throws if the
 * view is missing or is not a RecyclerView. unbind can run only once.
 */
package com.altavio.modules.view.common.discovery.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class InterestingCityChooseActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private InterestingCityChooseActivity target;

    @UiThread
    public InterestingCityChooseActivity_ViewBinding(InterestingCityChooseActivity target) {
        this(target, target
                .getWindow()
                .getDecorView());
    }

    @UiThread
    public InterestingCityChooseActivity_ViewBinding(InterestingCityChooseActivity target, View source) {
        super(target, source);

        this.target = target;

        target.mRecyclerView = Utils.findRequiredViewAsType(
                source,
                R.id.interesting_rv_city,
                "field 'mRecyclerView'",
                RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        InterestingCityChooseActivity target = this.target;
        // target is set to null before the fields are cleared, so a second unbind throws here
        // instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
        super.unbind();
    }
}

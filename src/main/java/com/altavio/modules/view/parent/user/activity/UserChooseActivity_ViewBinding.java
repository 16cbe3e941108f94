/*
 * Connects the grid view in the layout to UserChooseActivity.mGridView, and clears it again on
 * unbind, on top of the base class's bindings.
 */
package com.altavio.modules.view.parent.user.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class UserChooseActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
    private UserChooseActivity target;

    public UserChooseActivity_ViewBinding(UserChooseActivity target) {
        // Without an explicit root view, the window's decor view is searched.
        this(target, target.getWindow().getDecorView());
    }

    public UserChooseActivity_ViewBinding(UserChooseActivity target, View source) {
        super(target, source);

        this.target = target;

        // Fails if no GridView with id user_gl_user is found under source.
        target.mGridView = Utils.findRequiredViewAsType(source, R.id.user_gl_user, "field 'mGridView'", GridView.class);
    }

    @Override
    public void unbind() {
        UserChooseActivity target = this.target;
        // A second unbind throws, because the target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mGridView = null;

        super.unbind();
    }
}

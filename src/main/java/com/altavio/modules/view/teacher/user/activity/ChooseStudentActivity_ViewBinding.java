/*
 * Binds ChooseStudentActivity's empty view and content frame by looking both up in the given
 * source view; the one-argument constructor takes that source from the window's decor view. unbind
 * clears both fields and the target, and a second unbind throws.
 */
package com.altavio.modules.view.teacher.user.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.CommonEmptyView;

public class ChooseStudentActivity_ViewBinding extends BaseHeadActivity_ViewBinding {

    private ChooseStudentActivity target;

    public ChooseStudentActivity_ViewBinding(ChooseStudentActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public ChooseStudentActivity_ViewBinding(ChooseStudentActivity target, View source) {
        super(target, source);

        this.target = target;

        // findRequiredViewAsType throws if the view is missing or has another type, naming the
        // field in the message.
        target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.common_empty_view, "field 'mEmptyView'", CommonEmptyView.class);
        // The content id comes from com.melsadex.santu.R and the empty view from com.altavio.R, matching
        // the @BindView annotations.
        target.mContent = Utils.findRequiredViewAsType(source, com.melsadex.santu.R.id.content, "field 'mContent'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        ChooseStudentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEmptyView = null;
        target.mContent = null;

        super.unbind();
    }
}

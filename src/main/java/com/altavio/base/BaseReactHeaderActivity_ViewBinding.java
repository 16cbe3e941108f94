/*
 * Binds the React root view and the main layout from the activity's view into its public fields,
 * after the parent class's bindings, and clears them again on unbind.
 */
package com.altavio.base;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.internal.Utils;

import com.facebook.react.ReactRootView;
import com.altavio.R;

public class BaseReactHeaderActivity_ViewBinding<T extends BaseReactHeaderActivity> extends BaseHeadActivity_ViewBinding<T> {
    @UiThread
    public BaseReactHeaderActivity_ViewBinding(T target, View source) {
        super(target, source);

        // A missing view or one of the wrong type makes this lookup throw, naming the field in the
        // message.
        target.mReactRootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'mReactRootView'", ReactRootView.class);
        target.mMainLayout = Utils.findRequiredViewAsType(source, R.id.main_view, "field 'mMainLayout'", RelativeLayout.class);
    }

    @Override public void unbind() {
        T target = this.target;

        // Parent bindings are released first, then this class's two fields are nulled.
        super.unbind();

        target.mReactRootView = null;
        target.mMainLayout = null;
    }
}

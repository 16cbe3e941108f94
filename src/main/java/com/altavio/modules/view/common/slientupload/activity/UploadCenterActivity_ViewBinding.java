/*
 * Binds the activity's list and empty view from a view tree; the one-argument constructor uses the
 * window's decor view, and both lookups require the view to exist. unbind clears both fields and
 * throws on a second call, then lets the base class unbind its own views.
 */
package com.altavio.modules.view.common.slientupload.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.altavio.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;
import com.altavio.views.CommonEmptyView;

public class UploadCenterActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private UploadCenterActivity target;

  public UploadCenterActivity_ViewBinding(UploadCenterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public UploadCenterActivity_ViewBinding(UploadCenterActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mRecycleView'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", CommonEmptyView.class);
  }

  @Override
  public void unbind() {
    UploadCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycleView = null;
    target.mEmptyView = null;

    super.unbind();
  }
}

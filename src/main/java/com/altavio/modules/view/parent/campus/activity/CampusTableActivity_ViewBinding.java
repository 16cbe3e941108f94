/*
 * Binds the content frame of CampusTableActivity to the view with the content id under the source,
 * which is the window's decor view by default, and sets it back to null on unbind. The lookup is
 * required, so a missing view fails at binding, and a second unbind throws IllegalStateException.
 */
package com.altavio.modules.view.parent.campus.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.melsadex.santu.R;
import com.altavio.base.BaseHeadActivity_ViewBinding;

public class CampusTableActivity_ViewBinding extends BaseHeadActivity_ViewBinding {
  private CampusTableActivity target;

  public CampusTableActivity_ViewBinding(CampusTableActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CampusTableActivity_ViewBinding(CampusTableActivity target, View source) {
    super(target, source);

    this.target = target;

    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    CampusTableActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContent = null;

    super.unbind();
  }
}
